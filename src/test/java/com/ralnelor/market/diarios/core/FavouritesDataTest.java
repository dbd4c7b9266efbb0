/*
 * Robolectric tests of favourites kept in the local database and shown by Favorites. The first
 * taps the first row of the top-ranking tab in SearchListSwipe, loaded through the service helper,
 * and finds that site as the only Favorites row. The second checks the empty message, a row's
 * country and icon text, and the swipe-tip dialog with its animated hand. The third checks three
 * sort orders of FavoritesFragment; storeFavourite writes a site marked as favourite, names lists
 * the rows' short texts, and waitForNewAdapter waits for a list load.
 */
package com.ralnelor.market.diarios.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.ralnelor.market.diarios.core.activities.Favorites;
import com.ralnelor.market.diarios.core.activities.SearchListSwipe;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.dialogs.HelpSwipeDialog;
import com.ralnelor.market.diarios.core.fragments.FavoritesFragment;
import com.ralnelor.market.diarios.core.fragments.TopRankingFragment;
import com.ralnelor.market.diarios.core.services.SPHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Favourites on the local database: Favorites shows its rows or the empty message; a site
 * toggled in a service list is stored and listed in Favorites, which follows the saved sort order.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesDataTest {

	@Before
	public void startService() {
		webservice.ServiceReplacement.startOnce(8089);
	}

	@Test
	public void siteToggledInTopRankingIsStoredAndListedInFavorites() throws Exception {
		SearchListSwipe search = Robolectric.buildActivity(SearchListSwipe.class).setup().get();
		// The tabs fragment sits in fragment_container_right and holds the ranking page as a child
		// fragment.
		Fragment tabs = search.getSupportFragmentManager().findFragmentById(R.id.fragment_container_right);
		View rankingView = null;
		// If no child is a TopRankingFragment, rankingView stays null and waitForNewAdapter throws
		// a NullPointerException.
		for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
			if (page instanceof TopRankingFragment) {
				rankingView = page.getView();
			}
		}
		ListView ranking = waitForNewAdapter(rankingView, null);
		Sites site = (Sites) ranking.getAdapter().getItem(0);
		// The database starts empty, so the favourite found later can only come from the tap.
		assertTrue(DaoFactory.getInstance().getSitesDao().getAll().isEmpty());

		// Tapping a ranking row must store that site as a favourite.
		ranking.performItemClick(ranking.getAdapter().getView(0, null, ranking), 0, 0);

		Favorites favorites = Robolectric.buildActivity(Favorites.class).setup().get();
		// A single row, the tapped site, is expected because nothing else was stored.
		ListView list = waitForNewAdapter(favorites.findViewById(R.id.favorites_fragment), null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(site.getIdSite(), ((Sites) list.getAdapter().getItem(0)).getIdSite());
	}

	@Test
	public void favouritesShowTheEmptyMessageOrRowsWithCountryAndIconAndTheSwipeTipUntilAccepted() throws Exception {
		// Animations that an earlier test left on the reset main looper would hold up this one's.
		ValueAnimator.clearAllAnimations();
		Favorites empty = Robolectric.buildActivity(Favorites.class).setup().get();
		waitForNewAdapter(empty.findViewById(R.id.favorites_fragment), null);
		// With no favourites, txt_msg is shown and list_host is hidden.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.txt_msg).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.list_host).getVisibility());

		storeFavourite(101, 11, "Clarín", "Buenos Aires", 1);
		Favorites favorites = Robolectric.buildActivity(Favorites.class).setup().get();
		ListView list = waitForNewAdapter(favorites.findViewById(R.id.favorites_fragment), null);
		View row = list.getAdapter().getView(0, null, list);
		// Country 1 shows as Argentina before the group name, and its icon text is ar.
		assertEquals("Argentina - Buenos Aires", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
		assertEquals("ar", ((TextView) row.findViewById(R.id.txt_icon)).getText().toString());

		// The tip dialog appears with the Favorites screen that has a row; this test never sets
		// removeHelp beforehand.
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(favorites.getString(R.string.tip_remove_detail), shadowOf(tip).getMessage().toString());
		View hand = tip.findViewById(R.id.hand);
		tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting the tip stores removeHelp as true.
		assertTrue(SPHelper.removeHelp());

		// The hand's round in progress is its last.
		MainLooper.idle(3500);
		// After 3.5 s the hand must stand still: 35 checks 100 ms apart, 3.5 s more, must all see
		// the same x.
		float x = hand.getX();
		for (int i = 0; i < 35; i++) {
			MainLooper.idle(100);
			assertEquals(x, hand.getX(), 0);
		}

		// Shown directly, the dialog still appears even though removeHelp is now true.
		new HelpSwipeDialog(R.string.tips, R.string.tip_remove_detail).show(favorites,
				(ViewGroup) favorites.findViewById(R.id.main_container), null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void favoritesFragmentListsInTheSavedSortOrder() throws Exception {
		storeFavourite(105, 13, "Los Andes", "Mendoza", 1);
		storeFavourite(103, 11, "Página 12", "Buenos Aires", 1);
		// Two country-1 sites and one country-2 site with different groups and names, so each
		// order gives its own sequence.
		storeFavourite(201, 21, "Folha de S.Paulo", "São Paulo", 2);

		Favorites favorites = Robolectric.buildActivity(Favorites.class).setup().get();
		FavoritesFragment fragment = (FavoritesFragment) favorites.getSupportFragmentManager()
				.findFragmentById(R.id.favorites_fragment);
		ListView list = waitForNewAdapter(fragment.getView(), null);
		// The default order lists the site ids as 103, 105, 201.
		assertEquals("[Página 12, Los Andes, Folha de S.Paulo]", names(list));

		// 1 sorts by name and is the value the sort dialog saves for sort_by_name; the reload
		// produces a new adapter, and waitForNewAdapter waits for it against the first one.
		SPHelper.setSortPreference(1);
		fragment.sortFavorites(1);
		assertEquals("[Folha de S.Paulo, Los Andes, Página 12]", names(waitForNewAdapter(fragment.getView(), list.getAdapter())));

		// Value 2 lists the ids as 105, 103, 201.
		SPHelper.setSortPreference(2);
		fragment.sortFavorites(2);
		assertEquals("[Los Andes, Página 12, Folha de S.Paulo]", names(waitForNewAdapter(fragment.getView(), list.getAdapter())));
	}

	private static void storeFavourite(int idSite, int idGroup, String name, String groupName, int idCountry)
			throws Exception {
		// The URL is the same for every stored site; only the id, group, name, group name and
		// country vary.
		Sites site = new Sites(idSite, idGroup, name, null, "http://site.example/", groupName, idCountry, null, false,
				null, null, null);
		site.setFavourite(1);
		DaoFactory.getInstance().getSitesDao().update(site);
	}

	private static String names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Sites) list.getAdapter().getItem(i)).getShortText());
		}
		return names.toString();
	}

	/**
	 * Lets the LoadTask finish on its thread and post its result, until the list holds an adapter
	 * other than the given one.
	 */
	private static ListView waitForNewAdapter(View root, ListAdapter old) {
		ListView list = (ListView) root.findViewById(android.R.id.list);
		// Waits while the adapter is null or still the old one; when old is null, any adapter
		// counts.
		MainLooper.waitFor(() -> list.getAdapter() != null && list.getAdapter() != old);
		return list;
	}
}
