/*
 * Shows a global ranking of sites for the country set in the country_id resource. setControls
 * starts a LoadTask right away. fetchData returns the cached top-ranking list, or on a miss
 * fetches it from the service and caches it. Row taps and check boxes both call updateSite, and
 * pause and detach cancel the task.
 */
package com.ralnelor.market.diarios.core.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.adapters.SiteAdapter;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.CacheUtils;
import com.ralnelor.market.diarios.core.utils.CompatUtils;

import java.util.List;

public class TopRankingFragment extends AbstractListFragment<Sites, ListView> {

	private AsyncTask<Void, String, Boolean> task;

	public static TopRankingFragment newInstance(Bundle args) {
		TopRankingFragment fragment = new TopRankingFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void setControls() {
		// Any exception while starting the task goes to handleException instead of escaping setup.
		try {
			task = new LoadTask();
			CompatUtils.startCompatibleTask(task, new Void[] { null });
		} catch (Exception e) {
			handleException(e);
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
		// A single cached list, not keyed by country. The country id only matters when the cache
		// misses.
		List<Sites> items = CacheUtils.getTopRankingItems();
		if(items == null) {
			ServiceManager service = new ServiceManager(getActivity());
			// Must parse as an int; a failure is thrown out of fetchData to its caller.
			int countryId = Integer.parseInt(getString(R.string.country_id));
			items = service.getFavoritesRankGlobal(countryId);

			// Stored so later loads, such as after returning to this page, skip the service.
			CacheUtils.setTopRankingItems(items);
		}

		updateSiteStatus(items);

		return items;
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
	public void onDetach() {
		super.onDetach();

		if (task != null) {
			task.cancel(true);
		}
	}

	@Override
	protected View onCreatedContentView(LayoutInflater inflater,
			ViewGroup container) {
		return inflater.inflate(R.layout.top_ranking, container, false);
	}
}
