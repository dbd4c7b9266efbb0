package com.ralnelor.market.diarios.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.ralnelor.market.diarios.core.MainLooper.idle;
import static com.ralnelor.market.diarios.core.MainLooper.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.ralnelor.market.diarios.core.activities.SearchListSwipe;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Country;
import com.ralnelor.market.diarios.core.data.entities.Groups;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.dialogs.SuggestDialog;
import com.ralnelor.market.diarios.core.fragments.RankingByCountryFragment;
import com.ralnelor.market.diarios.core.fragments.SearchByRegionFragment;
import com.ralnelor.market.diarios.core.fragments.TopRankingFragment;
import com.ralnelor.market.diarios.core.services.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.ServiceReplacement;

/**
 * The search pages and the suggest dialog against the web service replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPagesTest {

	private ActivityController<SearchListSwipe> controller;
	private SearchListSwipe search;

	@Before
	public void openSearch() {
		ServiceReplacement.startOnce(8089);
		controller = Robolectric.buildActivity(SearchListSwipe.class).setup();
		search = controller.get();
	}

	@Test
	public void newsShowOnceAndThePagesFillFromTheServiceAndTickingARowStoresTheFavourite() throws Exception {
		AlertDialog news = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(news.isShowing());
		news.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1);
		assertFalse(SPHelper.showHelp());
		Robolectric.buildActivity(SearchListSwipe.class).setup();
		assertSame(news, ShadowAlertDialog.getLatestDialog());

		ViewPager pager = (ViewPager) search.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		ListView top = pageList(TopRankingFragment.class);
		waitFor(() -> top.getAdapter() != null && top.getAdapter().getCount() == 14);

		pager.setCurrentItem(1);
		Spinner countries = (Spinner) search.findViewById(R.id.countries1);
		ListView byCountry = pageList(RankingByCountryFragment.class);
		waitFor(() -> byCountry.getAdapter() != null && byCountry.getAdapter().getCount() == 5);
		assertEquals(3, countries.getCount());
		assertEquals("Argentina", ((Country) countries.getSelectedItem()).getShortText());
		Sites site = (Sites) byCountry.getAdapter().getItem(0);
		byCountry.getAdapter().getView(0, null, byCountry).findViewById(android.R.id.checkbox).performClick();
		assertTrue(DaoFactory.getInstance().getSitesDao().getById(site.getIdSite()).isFavourite());
		assertEquals(String.format(search.getString(R.string.browser_add_favourite), site.getShortText()),
				ShadowToast.getTextOfLatestToast());

		pager.setCurrentItem(2);
		Spinner regions = (Spinner) search.findViewById(R.id.regions);
		ListView byRegion = pageList(SearchByRegionFragment.class);
		waitFor(() -> regions.getCount() == 3 && byRegion.getAdapter() != null && byRegion.getAdapter().getCount() == 3);
		assertEquals("Buenos Aires", ((Groups) regions.getSelectedItem()).getShortText());

		// Pages whose views are made again fill their new spinners.
		pager.setCurrentItem(0);
		idle(500);
		pager.setCurrentItem(2);
		Spinner newRegions = (Spinner) page(SearchByRegionFragment.class).getView().findViewById(R.id.regions);
		waitFor(() -> newRegions != regions && newRegions.getCount() == 3);
		pager.setCurrentItem(1);
		Fragment ranking = page(RankingByCountryFragment.class);
		ranking.getFragmentManager().beginTransaction().detach(ranking).commit();
		ranking.getFragmentManager().executePendingTransactions();
		ranking.getFragmentManager().beginTransaction().attach(ranking).commit();
		ranking.getFragmentManager().executePendingTransactions();
		ranking.setUserVisibleHint(true);
		Spinner newCountries = (Spinner) ranking.getView().findViewById(R.id.countries1);
		waitFor(() -> newCountries != countries && newCountries.getCount() == 3);

		// A resume without a saved state keeps the pages once.
		controller.pause().resume();
		idle(100);
		assertEquals(1, ((ViewGroup) search.findViewById(R.id.fragment_container_right)).getChildCount());
	}

	@Test
	public void suggestDialogRejectsAnEmptyNameAndABadUrlAndSendsAValidPair() throws Exception {
		assertEquals(search.getString(R.string.suggest_invalid_data), suggest("", "www.example.com"));
		assertEquals(search.getString(R.string.suggest_invalid_url), suggest("Diario", "not a url"));
		assertEquals(search.getString(R.string.suggest_send), suggest("Diario Nuevo", "www.nuevo.example"));
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
		waitFor(() -> ServiceReplacement.getSuggestions().contains("Diario Nuevo http://www.nuevo.example"));
	}

	private String suggest(String name, String url) {
		new SuggestDialog().show(search);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.suggest_name)).setText(name);
		((EditText) dialog.findViewById(R.id.suggest_url)).setText(url);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1);
		return ShadowToast.getTextOfLatestToast();
	}

	private ListView pageList(Class<?> page) {
		return (ListView) page(page).getView().findViewById(android.R.id.list);
	}

	private Fragment page(Class<?> page) {
		idle(100);
		Fragment tabs = search.getSupportFragmentManager().findFragmentById(R.id.fragment_container_right);
		for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
			if (page.isInstance(fragment)) {
				return fragment;
			}
		}
		throw new AssertionError(page);
	}
}
