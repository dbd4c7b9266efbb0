/*
 * Robolectric tests of the Browser activity on two favourite sites stored before each test, with
 * ads off and the swipe tip marked as accepted. They open a site from Favorites and switch between
 * sites through the action bar's navigation list, use the refresh, share and settings menu items,
 * change settings on the Preferences screen and check that they apply on resume, and send offered
 * files to the download manager or show an error. open builds the Browser intent for site 1, app
 * makes an activity resolvable, and webView takes the container's first child as the page view.
 */
package com.ralnelor.market.diarios.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralnelor.market.diarios.core.activities.Browser;
import com.ralnelor.market.diarios.core.activities.Favorites;
import com.ralnelor.market.diarios.core.activities.Preferences;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The browser screen: opening a site, its menu (share, refresh, settings), downloads and the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	/**
	 * A file URL that each download test offers through the web view's download listener.
	 */
	private static final String FILE = "http://clarin.example/files/report.pdf";
	/**
	 * Mask for reading the keep-screen-on bit out of the window flags.
	 */
	private static final int KEEP_ON = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

	@Before
	public void storeTwoFavourites() throws Exception {
		// setRemoveHelp(true) is the state the swipe tip leaves once accepted, so the tip dialog
		// is not shown over these screens.
		SPHelper.setShowAds(false);
		SPHelper.setRemoveHelp(true);
		for (int id = 1; id <= 2; id++) {
			// The sites differ only in id, name and URL, so the navigation test can tell them
			// apart by URL.
			Sites site = new Sites(id, 1, "Site " + id, null, "http://site" + id + ".example/", "Buenos Aires", 1,
					null, false, null, null, null);
			site.setFavourite(1);
			DaoFactory.getInstance().getSitesDao().update(site);
		}
	}

	@Test
	public void tappedFavouriteOpensInBrowserWhoseListSwitchesSiteAndBackWalksHistory() throws Exception {
		Favorites favorites = Robolectric.buildActivity(Favorites.class).setup().get();
		ListView list = (ListView) favorites.findViewById(android.R.id.list);
		// Waits for both rows because the adapter is filled after a load.
		MainLooper.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		Sites tapped = (Sites) list.getAdapter().getItem(0);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(favorites).getNextStartedActivity();
		assertEquals(Browser.class.getName(), next.getComponent().getClassName());

		Browser browser = Robolectric.buildActivity(Browser.class, next).setup().get();
		assertEquals(tapped.getURL(), shadowOf(webView(browser)).getLastLoadedUrl());
		browser.getSupportActionBar().setSelectedNavigationItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Navigation item 1 must load the other favourite; with ids 1 and 2, three minus the
		// tapped id gives the other one, so tapping site 1 expects the site2 URL.
		String other = "http://site" + (3 - tapped.getIdSite()) + ".example/";
		assertEquals(other, shadowOf(webView(browser)).getLastLoadedUrl());

		WebView web = webView(browser);
		// With history available, back must go back in the page instead of finishing.
		shadowOf(web).setCanGoBack(true);
		browser.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(browser.isFinishing());
	}

	@Test
	public void settingsChangedOnThePreferencesScreenApplyWhenBrowserResumes() throws Exception {
		ActivityController<Browser> controller = Robolectric.buildActivity(Browser.class, open()).setup();
		Browser browser = controller.get();
		WebView web = webView(browser);
		shadowOf(browser).clickMenuItem(R.id.refresh);
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// Registers a text/plain sender so the share chooser has an app to offer; the intent
		// wrapped in the chooser must carry site 1's URL.
		shadowOf(browser.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND)
				.setType("text/plain"), app("com.example.mail", "Compose"));
		shadowOf(browser).clickMenuItem(R.id.share);
		Intent share = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://site1.example/"));
		// Keep-screen-on starts set, and the preference changed below then clears it.
		assertEquals(KEEP_ON, browser.getWindow().getAttributes().flags & KEEP_ON);

		shadowOf(browser).clickMenuItem(R.id.settings);
		Intent settings = shadowOf(browser).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), settings.getComponent().getClassName());
		// The settings fragment is found under android.R.id.content of the Preferences activity.
		PreferenceFragment screen = (PreferenceFragment) Robolectric.buildActivity(Preferences.class, settings)
				.setup().get().getFragmentManager().findFragmentById(android.R.id.content);
		((CheckBoxPreference) screen.findPreference("pref_enable_javascript")).setChecked(false);
		((ListPreference) screen.findPreference("pref_default_zoom")).setValue("0");
		((ListPreference) screen.findPreference("pref_text_size")).setValue("4");
		((CheckBoxPreference) screen.findPreference("pref_keep_screen_on")).setChecked(false);
		// Pausing and resuming Browser is what applies the changed settings to the web view and
		// the window.
		controller.pause().resume();

		assertFalse(web.getSettings().getJavaScriptEnabled());
		// A pref_text_size value of "4" must map to a text zoom of 200.
		assertEquals(200, web.getSettings().getTextZoom());
		assertEquals(0, browser.getWindow().getAttributes().flags & KEEP_ON);

		// The web view's destroy call is only seen after the looper has run past the zoom-controls
		// timeout, so the test idles that long before checking.
		controller.pause().stop().destroy();
		MainLooper.idle(ViewConfiguration.getZoomControlsTimeout());
		assertTrue(shadowOf(web).wasDestroyCalled());
	}

	@Test
	public void offeredFileIsHandedToTheDownloadManager() throws Exception {
		Browser browser = Robolectric.buildActivity(Browser.class, open()).setup().get();
		String ui = "com.android.providers.downloads.ui";
		// With the downloads UI's launcher activity resolvable, the offered file must go to
		// DownloadManager as one request for that URL and show the start toast; the next test
		// leaves it unregistered.
		shadowOf(browser.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setClassName(ui, ui + ".DownloadList"),
				app(ui, ui + ".DownloadList"));
		shadowOf(webView(browser)).getDownloadListener().onDownloadStart(FILE, "agent", null, "application/pdf", 10);

		assertEquals(browser.getString(R.string.notif_star_download), ShadowToast.getTextOfLatestToast());
		DownloadManager downloads = browser.getSystemService(DownloadManager.class);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		assertEquals(FILE, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
	}

	@Test
	public void offeredFileWithNoDownloadManagerNorViewerShowsTheDownloadError() throws Exception {
		Browser browser = Robolectric.buildActivity(Browser.class, open()).setup().get();
		// checkActivities makes starting an unresolvable intent throw, so with neither a downloads
		// UI nor a viewer registered the Browser must show download_error.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(webView(browser)).getDownloadListener().onDownloadStart(FILE, "agent", null, "application/pdf", 10);

		assertEquals(browser.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
	}

	private static Intent open() throws Exception {
		// The Sites object itself goes in as the id_site extra, so Sites must be Parcelable or
		// Serializable for this putExtra call to compile.
		return new Intent(RuntimeEnvironment.getApplication(), Browser.class)
				.putExtra("id_site", DaoFactory.getInstance().getSitesDao().getById(1));
	}

	/**
	 * Minimal ResolveInfo naming a package and an activity, enough for the shadow package manager
	 * to resolve an intent to it.
	 */
	private static ResolveInfo app(String packageName, String activity) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = activity;
		return info;
	}

	private static WebView webView(Browser browser) {
		// Assumes that the WebView is the first child of the container.
		return (WebView) ((ViewGroup) browser.findViewById(R.id.container)).getChildAt(0);
	}
}
