/*
 * The posted setup runnable checks billing support and then runs queryPremium, which reads the
 * owned items and reports basic or premium. onUpgradeToPremiumApp starts the store's purchase
 * screen. Its result must be passed from the activity's onActivityResult to handleActivityResult,
 * which queries owned items again. Every outcome goes to the single listener.
 */
package com.ralnelor.market.diarios.core.billing.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;

import com.android.vending.billing.InAppBillingService;

/**
 * Talks to the store's in-app billing service about the premium (no-ads) item. Setup is posted to the
 * main thread, so the listener set right after the constructor gets its answer. Only the store's list
 * of owned items can make an account premium.
 */
public class BillingManager {

	public interface BillingListener {
		void onBasicAccount();

		void onPremiumAccount();

		void onFailure(IabResult result);
	}

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE = "inapp";
	private static final String SKU_PREMIUM = "remove_ads";
	/**
	 * Request code of the purchase screen; handleActivityResult uses it to claim only its own
	 * results.
	 */
	private static final int RC_PURCHASE = 10001;

	private final Activity activity;
	private final InAppBillingService service = new InAppBillingService();
	private final Handler handler = new Handler();
	private BillingListener listener;

	private final Runnable setup = new Runnable() {
		@Override
		public void run() {
			int response = service.isBillingSupported(API_VERSION, activity.getPackageName(), ITEM_TYPE);
			if (response == InAppBillingService.RESULT_OK) {
				queryPremium();
			} else {
				// The listener is called without a null check, so it must be set before the posted
				// setup runs.
				listener.onFailure(new IabResult(response, "Billing not supported"));
			}
		}
	};

	public BillingManager(Activity activity) {
		this.activity = activity;
		// Posted rather than run here, so the caller can still call setBillingListener before the
		// first callback.
		handler.post(setup);
	}

	public void setBillingListener(BillingListener listener) {
		this.listener = listener;
	}

	private void queryPremium() {
		// A null continuation token reads only the first page of owned items.
		Bundle owned = service.getPurchases(API_VERSION, activity.getPackageName(), ITEM_TYPE, null);
		int response = owned.getInt(InAppBillingService.RESPONSE_CODE);
		if (response != InAppBillingService.RESULT_OK) {
			listener.onFailure(new IabResult(response, "Owned items query failed"));
		} else if (owned.getStringArrayList(InAppBillingService.INAPP_PURCHASE_ITEM_LIST).contains(SKU_PREMIUM)) {
			listener.onPremiumAccount();
		} else {
			listener.onBasicAccount();
		}
	}

	public void onUpgradeToPremiumApp() {
		// The empty string is passed as the developer payload.
		Bundle buy = service.getBuyIntent(API_VERSION, activity.getPackageName(), SKU_PREMIUM, ITEM_TYPE, "");
		int response = buy.getInt(InAppBillingService.RESPONSE_CODE);
		if (response != InAppBillingService.RESULT_OK) {
			listener.onFailure(new IabResult(response, "Unable to buy item"));
			return;
		}

		PendingIntent buyIntent = buy.getParcelable(InAppBillingService.BUY_INTENT);
		try {
			// The outcome arrives in the activity's onActivityResult with request code
			// RC_PURCHASE.
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), RC_PURCHASE, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			listener.onFailure(new IabResult(InAppBillingService.RESULT_BILLING_UNAVAILABLE, e.getMessage()));
		}
	}

	/**
	 * A completed purchase is confirmed by asking the store again, not by the returned data.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_PURCHASE) {
			return false;
		}

		if (resultCode == Activity.RESULT_OK) {
			queryPremium();
		} else {
			listener.onFailure(new IabResult(InAppBillingService.RESULT_USER_CANCELED, "Purchase not completed"));
		}
		return true;
	}

	public void dispose() {
		// Only cancels a setup that has not run yet; calls already made are not affected.
		handler.removeCallbacks(setup);
	}
}
