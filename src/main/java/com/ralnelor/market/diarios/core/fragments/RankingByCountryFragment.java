/*
 * Shows a ranking of sites for one country picked from a spinner. When the page becomes visible to
 * the user, a background task loads the country list, from the cache or else from the service,
 * fills the spinner and preselects the country whose id is in the country_id string resource. Each
 * spinner selection stores that country's id in selectedIdCountry and starts a new LoadTask, and
 * fetchData reads the field to get the sites, again cache first. Row taps and check boxes both go
 * to updateSite. Pause and detach cancel the latest sites task.
 */
package com.ralnelor.market.diarios.core.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.adapters.SiteAdapter;
import com.ralnelor.market.diarios.core.adapters.SpinnerEntityAdapter;
import com.ralnelor.market.diarios.core.data.entities.Country;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.CacheUtils;
import com.ralnelor.market.diarios.core.utils.CompatUtils;

import java.util.List;

public class RankingByCountryFragment extends AbstractListFragment<Sites, ListView> {

	private Spinner spCountries;
	/**
	 * Id of the country last chosen in the spinner. fetchData reads it, so a selection must set it
	 * before a LoadTask starts. It stays 0 until the first selection.
	 */
	private int selectedIdCountry;
	/**
	 * Latest sites task started by a spinner selection. Only this task is cancelled on pause or
	 * detach; the countries task is never stored.
	 */
	private AsyncTask<Void, String, Boolean> task;

	public static RankingByCountryFragment newInstance(Bundle args) {
		RankingByCountryFragment fragment = new RankingByCountryFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Nothing is set up here; loading starts from setUserVisibleHint instead.
	 */
	@Override
	protected void setControls() {
		// empty
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs each time the page is shown, so the country load repeats on every return; after the
		// first time, the cache spares the service call.
		if (isVisibleToUser) {
			loadCountries();
		}
	}

	private void loadCountries() {
		AsyncTask<Void, String, Boolean> countriesTask = new AsyncTask<Void, String, Boolean>() {

			private List<Country> countries;
			private Exception exception;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// A null result means nothing is cached yet. The service result is then stored
					// so later loads skip the network.
					countries = CacheUtils.getCountries();
					if (countries == null) {
						countries = new ServiceManager(getActivity())
								.getCountries();
						CacheUtils.setCountries(countries);
					}
					return true;
				} catch (Exception e) {
					// Kept for onPostExecute, which runs on the UI thread and hands it to
					// handleException.
					this.exception = e;
					return false;
				}
			}

			@Override
			protected void onPreExecute() {
				onShowProgress();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				onHideProgress();
				if (!result) {
					handleException(exception);
				} else {
					// Skips binding if the fragment stopped being visible while the task ran.
					if (isVisible()) {
						// The listener is attached once per view. onDestroyView clears the field,
						// so a new view gets its own lookup and listener.
						if (spCountries == null) {
							spCountries = (Spinner) getActivity()
									.findViewById(R.id.countries1);
							spCountries
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											Country country = (Country) spCountries
													.getAdapter().getItem(
															position);

											selectedIdCountry = country.id;

											// A new task is made for each selection because an
											// AsyncTask instance can run only once.
											task = new LoadTask();
											CompatUtils.startCompatibleTask(
													task, new Void[] { null });
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> parent) {
											// void
										}
									});
						}
						spCountries.setAdapter(new SpinnerEntityAdapter(
								getActivity(), countries));
						// The listener above then loads the sites for whichever country ends up
						// selected.
						selectCurrentCountry(countries);
					}
				}
			}

			private void selectCurrentCountry(List<Country> countries) {
				// The default country comes from a string resource that must parse as an int. If
				// no country matches, the spinner keeps its first item.
				int countryId = Integer.parseInt(getString(R.string.country_id));
				for (int i = 0; i < countries.size(); i++) {
					Country c = countries.get(i);

					if (c.id == countryId) {
						spCountries.setSelection(i);
						break;
					}
				}
			}
		};
		CompatUtils.startCompatibleTask(countriesTask, new Void[] { null });
	}

	@Override
	public void onPause() {
		super.onPause();

		if (task != null) {
			task.cancel(true);
		}
	}

	@Override
	protected List<Sites> fetchData() throws Exception {
		// Cached per country id. For example, choosing country 7 twice calls the service only the
		// first time, as long as the cache still holds the list.
		List<Sites> sites = CacheUtils.getSitesByCountry(selectedIdCountry);
		if (sites == null) {
			sites = new ServiceManager(getActivity())
					.getFavoritesRankLocal(selectedIdCountry);
			CacheUtils.setSitesByCountry(selectedIdCountry, sites);
		}

		updateSiteStatus(sites);

		return sites;
	}

	@Override
	protected ListAdapter getListAdapter(List<Sites> items) {
		return new SiteAdapter(getActivity(), items, true) {

			@Override
			public void onCheckSite(Sites site, boolean checked) {
				updateSite(site);
			}
		};
	}

	@Override
	protected void onListItemClicked(Sites item, int position) {
		updateSite(item);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The spinner belongs to the view that goes away; the next load looks up the new one.
		spCountries = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		if (task != null) {
			task.cancel(true);
		}
	}

	@Override
	protected View onCreatedContentView(LayoutInflater inflater,
			ViewGroup container) {
		return inflater.inflate(R.layout.ranking_by_country, container, false);
	}
}
