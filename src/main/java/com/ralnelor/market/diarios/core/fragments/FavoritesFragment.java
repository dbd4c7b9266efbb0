/*
 * Lists favourite sites from the DAO in the stored sort order and reloads them on each resume or
 * sort change. Tapping a site opens it in Browser, and swiping it away removes it from favourites.
 * Loading uses the base class's LoadTask: fetchData runs in the background, then getListAdapter
 * and onBindedList run on the UI thread. After each load and each removal, an optional
 * OnFavoritesListener is told that the list is empty or how many items it holds.
 */
package com.ralnelor.market.diarios.core.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ralnelor.market.diarios.controls.swipelistview.SwipeDismissListViewTouchListener;
import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.activities.Browser;
import com.ralnelor.market.diarios.core.adapters.SiteAdapter;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.CacheUtils;
import com.ralnelor.market.diarios.core.utils.CompatUtils;

import java.sql.SQLException;
import java.util.List;

public class FavoritesFragment extends AbstractListFragment<Sites, ListView> {

	private ArrayAdapter<Sites> adapter;
	private OnFavoritesListener listener;
	private ProgressBar progress;
	private AsyncTask<Void, String, Boolean> task;	

	public FavoritesFragment() {
		super();
	}

	@Override
	protected void onBindedList() {		
		super.onBindedList();
		// Counts items after the adapter is bound; an empty list hides list_host and shows txt_msg
		// instead.
		if (list.getAdapter().getCount() == 0) {
			showNoItemsMessage();
			if (listener != null) {
				listener.onEmptyFavorites();
			}

		} else {
			showList();
			if (listener != null) {
				listener.onPresentFavorites(list.getAdapter().getCount());
			}
		}
	}

	private void showList() {
		getView().findViewById(R.id.list_host).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.txt_msg).setVisibility(View.GONE);		
	}

	private void showNoItemsMessage() {
		getView().findViewById(R.id.list_host).setVisibility(View.GONE);
		getView().findViewById(R.id.txt_msg).setVisibility(View.VISIBLE);
	}

	/**
	 * The database update comes first, so if it throws SQLException the item stays in the list.
	 * After that, the item leaves the adapter, the change is sent to the server, and any cached
	 * list for the site's country loses the flag too.
	 */
	private void removeListItem(Sites site) throws SQLException {
		// Remove from favourites.
		site.setFavourite(0);
		DaoFactory.getInstance().getSitesDao().update(site);
		adapter.remove(site);
		new ServiceManager(getActivity()).sendFavoriteFromTask(site.getIdSite(), false);
		
		// Updates cache.
		List<Sites> favs = CacheUtils.getSitesByCountry(site.getIdCountry());
		if (favs != null) {
			for (Sites item : favs) {
				if (item.getIdSite() == site.getIdSite()) {					
					item.setFavourite(0);
				}
			}
		}
		
		if (adapter.getCount() == 0) {
			// Favorites empty.
			showNoItemsMessage();
			if (listener != null) {
				listener.onEmptyFavorites();
			}
			
		} else {
			if (listener != null) {
				listener.onPresentFavorites(list.getAdapter().getCount());
			}			
		}
	}

	@Override
	protected void setControls() {
		// Takes the progress bar from this fragment's own view; the overrides below use this one.
		progress = (ProgressBar) getView().findViewById(R.id.progress_bar);
		SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
				list,
				new SwipeDismissListViewTouchListener.OnDismissCallback() {
					public void onDismiss(ListView listView, int[] reverseSortedPositions) {
						// Positions come sorted from highest to lowest, so removing by index never
						// shifts one still to come: for [5, 2], removing 5 leaves index 2 on the
						// same item.
						for (int position : reverseSortedPositions) {
							Sites item = adapter.getItem(position);
							try {
								removeListItem(item);
								
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
						
						adapter.notifyDataSetChanged();
					}
				});
		
		list.setOnTouchListener(touchListener);
		list.setOnScrollListener(touchListener.makeScrollListener());
	}

	@Override
	public void onResume() {
		super.onResume();

		// A new LoadTask is made each time because an AsyncTask can run only once.
		task = new LoadTask();
		CompatUtils.startCompatibleTask(task, (Void) null);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		if (task != null) {
			// A cancelled AsyncTask skips onPostExecute, so a load that finishes late never
			// touches the views.
			task.cancel(true);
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
	protected List<Sites> fetchData() throws SQLException {
		// The same number that SortFavoritesDialog saves: 1 name, 2 country, other values country
		// and region.
		int sortPreference = SPHelper.getSortPreference();
		return DaoFactory.getInstance().getSitesDao().getFavourites(sortPreference);
	}

	@Override
	protected ListAdapter getListAdapter(List<Sites> items) {
		// The adapter is kept so that swipe removal can look items up by position and remove them.
		this.adapter = new SiteAdapter(getActivity(), items);
		return adapter;
	}

	@Override
	protected void onListItemClicked(Sites entity, int position) {
		showSite(entity);
	}

	private void showSite(Sites site) {
		Intent myIntent = new Intent(getActivity(), Browser.class);		
        // The whole Sites object is passed as the extra under the key "id_site".
        myIntent.putExtra("id_site", site);
	    startActivity(myIntent);
	}
	
	@Override
	protected View onCreatedContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.favourites_fragment, container, false);
	}
	
	@Override
	protected void onShowProgress() {
		// No null checks here, so this needs setControls to have run first; onResume, which starts
		// the task, comes after onActivityCreated.
		progress.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onHideProgress() {
		progress.setVisibility(View.GONE);
	}	

	public interface OnFavoritesListener {
		void onEmptyFavorites();
		void onPresentFavorites(int items);
	}
	
	public void setOnFavoritesListener(OnFavoritesListener listener) {
		this.listener = listener;
	}			
	
	/**
	 * The argument is not used; the reload reads the sort order already saved in SPHelper.
	 */
	public void sortFavorites(int which) {
		task = new LoadTask();
		CompatUtils.startCompatibleTask(task, (Void) null);
	}
}
