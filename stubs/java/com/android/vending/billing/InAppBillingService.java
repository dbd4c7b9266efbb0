package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for Google Play's in-app billing service (IInAppBillingService, API 3), which cannot be had here.
 * It answers unpaid: billing is supported, no item is owned and every buy request is refused as
 * BILLING_UNAVAILABLE, so a purchase never completes. setOwnedForTest is for tests only; no app start,
 * setting or key reaches it.
 */
public class InAppBillingService {

	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	public static final String BUY_INTENT = "BUY_INTENT";

	private static ArrayList<String> ownedForTest = new ArrayList<String>();

	/** Tests only: the product ids the store reports as owned; no argument resets to unpaid. */
	public static void setOwnedForTest(String... skus) {
		ownedForTest = new ArrayList<String>(Arrays.asList(skus));
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return RESULT_OK;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle result = new Bundle();
		result.putInt(RESPONSE_CODE, RESULT_OK);
		result.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, new ArrayList<String>(ownedForTest));
		return result;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle result = new Bundle();
		result.putInt(RESPONSE_CODE, RESULT_BILLING_UNAVAILABLE);
		return result;
	}
}
