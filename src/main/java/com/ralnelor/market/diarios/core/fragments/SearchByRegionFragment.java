/*
 * Lists the sites of a region chosen through two chained spinners, country first and then region.
 * When the page becomes visible, loadCountries fills the country spinner, cache first and then the
 * service, and preselects the country from the country_id resource. Choosing a country stores its
 * id and runs loadRegions, which gets that country's groups, cache first, and fills the region
 * spinner. Choosing a region stores the group id and starts a LoadTask, whose fetchData asks the
 * service for that group's sites. Row taps and check boxes go to updateSite, and pause or detach
 * cancel the latest sites task.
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
import com.ralnelor.market.diarios.core.data.entities.Groups;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.CacheUtils;
import com.ralnelor.market.diarios.core.utils.CompatUtils;

import java.util.List;

public class SearchByRegionFragment extends AbstractListFragment<Sites, ListView> {

	/**
	 * Latest sites task. The country and region tasks are not stored here, so they are not
	 * cancelled on pause or detach.
	 */
	private AsyncTask<Void, String, Boolean> task;
	/**
	 * Set by the country spinner. loadRegions reads it on its background thread.
	 */
	private int selectedIdCountry;
	/**
	 * Set by the region spinner before each LoadTask. fetchData reads it.
	 */
	private int selectedIdGroup;
	private Spinner spCountries;
	private Spinner spRegions;

	public static SearchByRegionFragment newInstance(Bundle args) {
		SearchByRegionFragment fragment = new SearchByRegionFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Nothing is set up here; loading starts from setUserVisibleHint.
	 */
	@Override
	protected void setControls() {
		// empty
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			loadCountries();
		}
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
		// No cache is consulted here, so every region selection queries the service.
		List<Sites> list = new ServiceManager(getActivity())
				.getSitesByGroup(selectedIdGroup);

		updateSiteStatus(list);

		return list;
	}

	private void loadRegions() {
		AsyncTask<Void, String, Boolean> regionsTask = new AsyncTask<Void, String, Boolean>() {

			private List<Groups> regions;
			private Exception exception;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Regions are cached per country id. A null result means a miss, and the
					// service result is then stored under the same id.
					regions = CacheUtils
							.getGroupsByCountry(selectedIdCountry);

					if (regions == null) {
						regions = new ServiceManager(getActivity())
								.getGroupsByCountry(selectedIdCountry);
						CacheUtils.setGroupsByCountry(selectedIdCountry,
								regions);
					}

					return true;
				} catch (Exception e) {
					// Kept for onPostExecute, which passes it to handleException on the UI thread.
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
					// Skips binding if the fragment stopped being visible while regions loaded.
					if (isVisible()) {
						// The listener is attached only once per view. onDestroyView clears the
						// field so the next view is looked up again.
						if (spRegions == null) {
							spRegions = (Spinner) getActivity().findViewById(
									R.id.regions);
							spRegions
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											Groups group = (Groups) spRegions
													.getAdapter().getItem(
															position);

											// The group id set here is what fetchData sends to the
											// service.
											selectedIdGroup = group.getIdGroup();

											// A new task is made for each region choice because an
											// AsyncTask runs only once.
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
						// Each country change swaps in a new region adapter, while the listener
						// set above stays attached.
						spRegions.setAdapter(new SpinnerEntityAdapter(
								getActivity(), regions));
					}
				}
			}
		};
		CompatUtils.startCompatibleTask(regionsTask, new Void[] { null });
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
		// The spinners belong to the view that goes away; the next loads look up the new ones.
		spCountries = null;
		spRegions = null;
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
		return inflater.inflate(R.layout.search_by_region, container, false);
	}

	private void loadCountries() {
		// This local variable shadows the task field, so the country load is never stored and is
		// not cancelled on pause.
		AsyncTask<Void, String, Boolean> task = new AsyncTask<Void, String, Boolean>() {

			private List<Country> countries;
			private Exception exception;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Reads the shared country cache. On a miss, the list comes from the service
					// instead.
					countries = CacheUtils.getCountries();
					if (countries == null) {
						countries = new ServiceManager(getActivity())
								.getCountries();
					}
					return true;
				} catch (Exception e) {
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
					// Binding happens only if the fragment is still visible.
					if (isVisible()) {

						if (spCountries == null) {
							// Looked up through the activity by the id countries, with the
							// listener attached once per view.
							spCountries = (Spinner) getActivity().findViewById(
									R.id.countries);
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

											// A country choice chains to the region load, not to a
											// sites load; sites wait for a region to be chosen.
											loadRegions();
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
						// Marks the country from the resource as selected, which leads through the
						// listener to its regions.
						selectCurrentCountry(countries);
					}
				}
			}

			private void selectCurrentCountry(List<Country> countries) {
				// Must parse as an int. With no matching country, the spinner keeps its first
				// item.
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
		CompatUtils.startCompatibleTask(task, new Void[] { null });
	}
}
