package com.ralnelor.market.diarios.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ralnelor.market.diarios.core.MainLooper.idle;
import static com.ralnelor.market.diarios.core.MainLooper.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralnelor.market.diarios.core.activities.AbstractListActivity;
import com.ralnelor.market.diarios.core.activities.Browser;
import com.ralnelor.market.diarios.core.activities.SearchActivity;
import com.ralnelor.market.diarios.core.activities.SearchListSwipe;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import webservice.ServiceReplacement;

/**
 * Text search, SearchActivity and the broken-link report against the web service replacement, and the service being down.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {

	@Before
	public void startService() {
		ServiceReplacement.startOnce(8089);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void textSearchListsTheCountrysMatchesWithTheSuggestFooter() {
		ActivityController<SearchListSwipe> controller = Robolectric.buildActivity(SearchListSwipe.class).setup();
		Activity activity = controller.get();
		idle(0);
		EditText text = (EditText) activity.findViewById(R.id.txt_search);
		text.setText("la ");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

		ListView list = (ListView) activity.findViewById(R.id.fragment_container_left).findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		assertEquals("La Nación", ((Sites) adapter.getItem(0)).getShortText());
		assertEquals("La Voz del Interior", ((Sites) adapter.getItem(1)).getShortText());
		assertEquals(1, adapter.getFootersCount());

		boolean[] redrawn = observe(adapter);
		list.performItemClick(adapter.getView(0, null, list), 0, 0);
		assertTrue(((Sites) adapter.getItem(0)).isFavourite());
		assertTrue(redrawn[0]);

		// A resume reloads the search, still with one footer.
		controller.pause().resume();
		waitFor(() -> list.getAdapter() != null && list.getAdapter() != adapter);
		assertEquals(1, list.getFooterViewsCount());
	}

	@Test
	public void searchActivityListsMatchesAndTogglingARowStoresAndSendsTheFavourite() throws Exception {
		SPHelper.setUserId(4242);
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, search("clar")).setup();
		SearchActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		ListAdapter adapter = list.getAdapter();
		assertEquals("Clarín", ((Sites) adapter.getItem(0)).getShortText());

		boolean[] redrawn = observe(adapter);
		list.performItemClick(adapter.getView(0, null, list), 0, 0);
		waitFor(() -> ServiceReplacement.holdsFavourite(4242, 101));
		assertEquals(101, DaoFactory.getInstance().getSitesDao().getFavourites().get(0).getIdSite());
		assertEquals(activity.getString(R.string.browser_add_favourite, "Clarín"), ShadowToast.getTextOfLatestToast());
		assertTrue(redrawn[0]);

		activity.onNewIntent(search("la "));
		waitFor(() -> list.getAdapter() != null && list.getAdapter() != adapter);
		assertEquals(1, list.getFooterViewsCount());

		// Another search screen's extras stay its own.
		Bundle extras = new Bundle();
		extras.putInt(AbstractListActivity.COUNTRY, 2);
		Robolectric.buildActivity(SearchActivity.class, search("la ").putExtra("_extras", extras)).setup();
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		assertFalse(saved.getBundle("_extras").containsKey(AbstractListActivity.COUNTRY));
		AboutTest.homeButton(activity).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void brokenLinkMenuSendsTheSiteAndPageAndTellsTheUser() {
		String url = "http://clarin.example.com/nota?id=7&s=a b";
		Sites site = new Sites(101, 11, "Clarín", null, url, "Buenos Aires", 1, null, false, "Argentina", null, null);
		Browser browser = Robolectric.buildActivity(Browser.class, new Intent().putExtra("id_site", site)).setup().get();

		shadowOf(browser).clickMenuItem(R.id.broken_link);
		String sent = browser.getString(R.string.broken_link_sent);
		waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ServiceReplacement.getBrokenLinks().contains("101 " + url));
	}

	@Test
	public void serviceDownShowsTheErrorMessage() {
		ServiceReplacement.setDown(true);
		try {
			SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search("clar")).setup().get();
			String error = activity.getString(R.string.error_message);
			waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(null, ((ListView) activity.findViewById(android.R.id.list)).getAdapter());
		} finally {
			ServiceReplacement.setDown(false);
		}
	}

	/** Marks in its only cell when the list's own (wrapped) adapter is told its data changed. */
	private static boolean[] observe(ListAdapter list) {
		boolean[] changed = {false};
		((HeaderViewListAdapter) list).getWrappedAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0] = true;
			}
		});
		return changed;
	}

	private static Intent search(String query) {
		return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
	}

}
