/*
 * Robolectric tests of Favorites, opened fresh before each test with ads off: back shows a dialog
 * whose positive button finishes the activity, and each menu item starts an intent that
 * clickMenuItem reads back. The share item goes through a chooser, which needs a text/plain sender
 * registered with the package manager.
 */
package com.ralnelor.market.diarios.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.ralnelor.market.diarios.core.activities.Favorites;
import com.ralnelor.market.diarios.core.services.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The exit question on back, and the Favorites menu.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesMenuTest {

	private Favorites favorites;

	@Before
	public void openFavorites() {
		SPHelper.setShowAds(false);
		favorites = Robolectric.buildActivity(Favorites.class).setup().get();
	}

	@Test
	public void backAsksAndYesClosesTheApp() {
		favorites.onBackPressed();
		// Back alone only shows the question, and the activity keeps running.
		assertFalse(favorites.isFinishing());

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idled so that work posted by the click runs before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(favorites.isFinishing());
	}

	@Test
	public void menuSharesTheAppRatesItOpensHelpAndMailsTheContact() {
		ResolveInfo mailApp = new ResolveInfo();
		mailApp.activityInfo = new ActivityInfo();
		mailApp.activityInfo.packageName = "com.example.mail";
		mailApp.activityInfo.name = "Compose";
		shadowOf(favorites.getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mailApp);
		String storePage = "details?id=" + favorites.getPackageName();

		// The share item has the id R.id.about; its chooser wraps an intent that must target the
		// registered mail app and end with this package's store page.
		Intent chooser = clickMenuItem(R.id.about);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.mail", share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(storePage));
		assertEquals("market://" + storePage, clickMenuItem(R.id.rate_app).getDataString());
		assertEquals("http://help.example/", clickMenuItem(R.id.help).getDataString());
		Intent mail = clickMenuItem(R.id.contact);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + favorites.getString(R.string.ralnelor_contact_mail), mail.getDataString());

		// With no store app, rating opens the store's web page.
		shadowOf(favorites.getApplication()).checkActivities(true);
		// checkActivities makes unresolvable intents throw and only the store's web URL is
		// registered, so rating has to fall back from the market: URI to that page.
		String storeWeb = "http://play.google.com/store/apps/" + storePage;
		shadowOf(favorites.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(storeWeb)), mailApp);
		assertEquals(storeWeb, clickMenuItem(R.id.rate_app).getDataString());
	}

	/**
	 * Returns the intent the click started and consumes it, so the next click's intent is the one
	 * read next.
	 */
	private Intent clickMenuItem(int id) {
		shadowOf(favorites).clickMenuItem(id);
		return shadowOf(favorites).getNextStartedActivity();
	}
}
