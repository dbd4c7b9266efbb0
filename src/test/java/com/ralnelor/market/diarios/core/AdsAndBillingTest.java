/*
 * Robolectric tests of the ad area of Favorites: removing ads while billing reports nothing owned,
 * an owned remove_ads item, and the banner that BannerHelper loads into a web view in place of the
 * AdView. Billing ownership and the BannerHelper singleton outlive a single test, so the @After
 * settles background work and resets both. settle polls the AsyncTask pool and the main looper so
 * that assertions run only after tasks have posted their results, and adView scans the children of
 * main_container for the AdView.
 */
package com.ralnelor.market.diarios.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.vending.billing.InAppBillingService;
import com.google.ads.AdView;
import com.ralnelor.market.diarios.core.activities.Favorites;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.utils.BannerHelper;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import webservice.ServiceReplacement;

/**
 * Removing ads through billing, whose stand-in answers unpaid, and the ad or custom banner.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsAndBillingTest {

	@Before
	public void startService() {
		ServiceReplacement.startOnce(8089);
	}

	@After
	public void resetStoreAndBanner() throws InterruptedException {
		// Settles first so that no banner task started by the test finishes after the reset.
		settle();
		// Called with no items, which undoes the remove_ads ownership set by the owned-item test.
		InAppBillingService.setOwnedForTest();
		// Calls newInstance on the shared helper so that the group id and shown banner left by the
		// custom-banner test do not carry over.
		BannerHelper.getInstance(null).newInstance();
	}

	@Test
	public void removeAdsWhileUnpaidSaysBillingIsUnavailableAndKeepsTheAds() {
		Favorites favorites = Robolectric.buildActivity(Favorites.class).setup().get();

		shadowOf(favorites).clickMenuItem(R.id.remove_ads);

		assertEquals(favorites.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
		// Both the stored flag and the visible AdView must survive the failed purchase attempt.
		assertTrue(SPHelper.showAds());
		assertTrue(adView(favorites).isShown());
	}

	@Test
	public void ownedPremiumItemTurnsAdsOffAndHidesRemoveAds() {
		InAppBillingService.setOwnedForTest("remove_ads");
		Favorites favorites = Robolectric.buildActivity(Favorites.class).setup().get();

		assertFalse(SPHelper.showAds());
		Menu menu = new RoboMenu(favorites);
		// The menu is built and prepared by hand on a RoboMenu, so the visibility of remove_ads
		// can be read after onPrepareOptionsMenu has run.
		favorites.onCreateOptionsMenu(menu);
		favorites.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.remove_ads).isVisible());
	}

	@Test
	public void emptyBannerAnswerKeepsTheAd() throws InterruptedException {
		Favorites favorites = Robolectric.buildActivity(Favorites.class).setup().get();
		// Settled so the banner lookup has finished; with an empty answer no web_view is added and
		// the AdView stays.
		settle();

		assertTrue(adView(favorites).isShown());
		assertNull(favorites.findViewById(R.id.web_view));
	}

	@Test
	public void customBannerOfTheServiceReplacesTheAd() throws InterruptedException {
		Favorites favorites = Robolectric.buildActivity(Favorites.class).setup().get();
		settle();
		// With group 13 set, show must load the custom banner into a web_view that replaces the
		// AdView.
		BannerHelper.getInstance(favorites).setIdGroup(13);
		BannerHelper.getInstance(favorites).show();
		MainLooper.waitFor(() -> favorites.findViewById(R.id.web_view) != null);

		assertTrue(favorites.findViewById(R.id.web_view).isShown());
		assertFalse(adView(favorites).isShown());
		// Tapping the banner's text view must open the banner's link page.
		favorites.findViewById(R.id.txt_web_view).performClick();
		assertEquals("http://losandes.example.com/suscripcion",
				shadowOf(favorites).getNextStartedActivity().getDataString());

		// After destroy the next screen gets a banner of its own.
		BannerHelper.getInstance(favorites).destroy();
		Favorites next = Robolectric.buildActivity(Favorites.class).setup().get();
		MainLooper.waitFor(() -> next.findViewById(R.id.web_view) != null);
		// The new screen's web view must be a live one and not the one destroyed with the previous
		// banner.
		assertFalse(shadowOf((WebView) next.findViewById(R.id.web_view)).wasDestroyCalled());
	}

	/**
	 * Returns null when main_container holds no AdView, and the caller's isShown call then throws
	 * a NullPointerException.
	 */
	private static AdView adView(Activity activity) {
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.main_container);
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			if (child instanceof AdView) {
				return (AdView) child;
			}
		}
		return null;
	}

	/** Waits until no AsyncTask runs and the main looper has run what they posted. */
	private static void settle() throws InterruptedException {
		// The cast relies on the AsyncTask executor being a ThreadPoolExecutor, which exposes the
		// active count and the queue.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Allows up to 500 rounds of 20 ms, about 10 seconds, before failing; idle runs first in
		// each round, so posted results count only once they have run.
		for (int i = 0; i < 500; i++) {
			looper.idle();
			if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && looper.isIdle()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("background tasks did not finish");
	}
}
