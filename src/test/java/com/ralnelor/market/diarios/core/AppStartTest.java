/*
 * Robolectric test of the first launch: it seeds a site in the database and a default preference
 * mapping the site's name to its id, starts Splash and waits for the intent Splash starts. It then
 * checks that the site became a favourite, that the preference is gone, and that Favorites built
 * from that intent lists the site.
 */
package com.ralnelor.market.diarios.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.ralnelor.market.diarios.core.activities.Favorites;
import com.ralnelor.market.diarios.core.activities.Splash;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, and the README's start command: Splash restores the old favourites backup, then opens
 * Favorites, which lists the restored site.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void startService() {
		webservice.ServiceReplacement.startOnce(8089);
	}

	@Test
	public void splashRestoresTheBackupOnceAndOpensFavorites() throws Exception {
		Sites site = new Sites(101, 11, "Clarin", null, "http://clarin.example.com/", "Buenos Aires", 1, null, false,
				null, null, null);
		DaoFactory.getInstance().getSitesDao().update(site);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Key is the site name and value is its id, which is the form Splash reads back.
		sp.edit().putInt("Clarin", 101).commit();

		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Polls because setup alone does not record the intent; peek leaves it in place for
		// getNextStartedActivity below.
		MainLooper.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();

		assertTrue(DaoFactory.getInstance().getSitesDao().getById(101).isFavourite());
		assertFalse(sp.contains("Clarin"));
		// A false value here is what keeps the restore from running again on a later start.
		assertFalse(SPHelper.checkForFavorites());
		splash.onBackPressed();
		// Back on Splash is ignored, so the activity does not finish.
		assertFalse(splash.isFinishing());
		assertEquals(Favorites.class.getName(), next.getComponent().getClassName());

		Favorites favorites = Robolectric.buildActivity(Favorites.class, next).setup().get();
		ListView list = (ListView) favorites.findViewById(android.R.id.list);
		// The adapter arrives only after a load, so the test waits for it before reading list_host
		// and the first row.
		MainLooper.waitFor(() -> list.getAdapter() != null);
		assertEquals(View.VISIBLE, favorites.findViewById(R.id.list_host).getVisibility());
		assertEquals(site, list.getAdapter().getItem(0));
	}
}
