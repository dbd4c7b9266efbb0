/*
 * Robolectric tests of the Favorites list, with the service helper started and the swipe tip
 * marked as accepted before each test. One swipes a row with synthetic touch events and checks
 * that the site leaves favourites in the database, in the list and in the cached country list; the
 * other picks sort by name in the sort dialog and checks the saved preference and the reloaded
 * order. store saves a favourite, and openFavoritesList waits for the expected row count.
 */
package com.ralnelor.market.diarios.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ralnelor.market.diarios.core.MainLooper.idle;
import static com.ralnelor.market.diarios.core.MainLooper.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ralnelor.market.diarios.core.activities.Favorites;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.utils.CacheUtils;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Removing a favourite by swiping it, and sorting favourites, on the Favorites screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesSwipeSortTest {

	@Before
	public void startServiceWithoutTip() {
		webservice.ServiceReplacement.startOnce(8089);
		SPHelper.setRemoveHelp(true);
	}

	@Test
	public void swipedRowIsRemovedFromFavouritesAndFromTheCachedCountryList() throws Exception {
		Sites swiped = store(101, "Clarín");
		store(102, "La Nación");
		// Read before the set below, so any expiry clearing done on read happens before the list
		// is stored.
		CacheUtils.getSitesByCountry(1);
		CacheUtils.setSitesByCountry(1, Arrays.asList(swiped));
		ListView list = openFavoritesList(2);
		waitFor(() -> list.getChildCount() == 2);

		View row = list.getChildAt(0);
		// The touches run through the vertical middle of the first row.
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// x goes 10, 40, then 10 plus half and plus nine tenths of the list width; on a 480-pixel
		// list those are 250 and 442.
		float[] xs = { 10, 40, 10 + list.getWidth() * 0.5f, 10 + list.getWidth() * 0.9f };
		for (int i = 0; i <= xs.length; i++) {
			// The loop runs once more than xs has points: step 0 is DOWN, the last step is UP at
			// the final x, all others are MOVE, each 20 ms apart.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, action, xs[Math.min(i, xs.length - 1)], y, 0));
		}
		// Idles a second so that animations and posted work started by the swipe finish.
		idle(1000);

		assertFalse(DaoFactory.getInstance().getSitesDao().getById(101).isFavourite());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("La Nación", ((Sites) list.getAdapter().getItem(0)).getShortText());
		assertFalse(CacheUtils.getSitesByCountry(1).get(0).isFavourite());
		// The stored copy and the swiped object must be equal with the same hash, since a HashSet
		// of both holds one element; equals(null) must be false.
		assertEquals(1, new HashSet<Sites>(Arrays.asList(swiped, DaoFactory.getInstance().getSitesDao().getById(101))).size());
		assertFalse(swiped.equals(null));
	}

	@Test
	public void sortMenuOpensTheDialogWhoseChoiceIsSavedAndReloadsTheList() throws Exception {
		store(105, "Los Andes");
		store(103, "Página 12");
		store(101, "Clarín");
		ListView list = openFavoritesList(3);
		Favorites favorites = (Favorites) list.getContext();
		// Stored as ids 105, 103, 101; the default order has 103 second, while sorting by name
		// puts 105 second.
		assertEquals("Página 12", ((Sites) list.getAdapter().getItem(1)).getShortText());

		assertTrue(shadowOf(favorites).getOptionsMenu().findItem(R.id.sort).isVisible());
		assertTrue(shadowOf(favorites).clickMenuItem(R.id.sort));
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
		((RadioButton) dialog.findViewById(R.id.sort_by_name)).setChecked(true);
		android.widget.ListAdapter before = list.getAdapter();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Choosing sort_by_name saves preference 1.
		assertEquals(1, SPHelper.getSortPreference());
		// A new adapter replacing the old one shows that the list was reloaded.
		waitFor(() -> list.getAdapter() != before);
		assertEquals("Los Andes", ((Sites) list.getAdapter().getItem(1)).getShortText());
	}

	private static Sites store(int idSite, String name) throws Exception {
		// Ids below 104 get group 11 in Buenos Aires and the others group 13 in Mendoza, so 101
		// gets group 11 and 105 gets group 13; all are country 1.
		Sites site = new Sites(idSite, idSite < 104 ? 11 : 13, name, null, "http://site.example/",
				idSite < 104 ? "Buenos Aires" : "Mendoza", 1, null, false, null, null, null);
		site.setFavourite(1);
		DaoFactory.getInstance().getSitesDao().update(site);
		return site;
	}

	private static ListView openFavoritesList(int count) {
		Favorites favorites = Robolectric.buildActivity(Favorites.class).setup().get();
		ListView list = (ListView) favorites.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}
}
