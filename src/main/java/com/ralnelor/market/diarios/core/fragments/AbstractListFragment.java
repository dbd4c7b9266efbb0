package com.ralnelor.market.diarios.core.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.MessageBox;

import java.util.List;

/**
 * A ListFragment with all infrastructure to perform some requests and show the data in the UI.
 * 
 * @param <T>
 *            type of items to show.
 */
public abstract class AbstractListFragment<T, L extends ListView> extends Fragment
		implements AdapterView.OnItemClickListener {
	/**
	 * Key for the extras bundle, both in the launching intent and in the saved state.
	 */
	protected static final String BUNDLE_EXTRAS = "_extras";

	protected Bundle bundle;
	protected List<T> items;
	protected T itemSelected;
	protected L list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		return onCreatedContentView(inflater, container);
	}
	
	protected abstract View onCreatedContentView(LayoutInflater inflater,
			ViewGroup container);

	/**
	 * Handles the exception and shows an error message to the user.
	 * 
	 * @param exception
	 */
	public void handleException(Exception exception) {
		exception.printStackTrace();
		
		// The stack trace is always printed; the message is shown only while the fragment is
		// visible.
		if (isVisible()) {
			MessageBox.showLongTime(getActivity(), getString(R.string.error_message));
		}
	}

	/**
	 * On first creation uses the intent's extras, or an empty Bundle if there are none; on
	 * recreation uses the copy saved in onSaveInstanceState.
	 */
	private void getBundle(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			// Bundle sent by intent.
			Bundle extras = getActivity().getIntent().getBundleExtra(
					BUNDLE_EXTRAS);
			if (extras == null)
				extras = new Bundle();
			bundle = extras;
		} else
			bundle = savedInstanceState.getBundle(BUNDLE_EXTRAS);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Keeps the extras across recreation so getBundle can restore them.
		savedInstanceState.putBundle(BUNDLE_EXTRAS, bundle);
	}

	protected void onCreateScreen() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is filled before the view exists, so setControls and onCreateScreen can read
		// it.
		getBundle(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// The layout must contain a list with android.R.id.list; any failure in this setup
			// goes to handleException.
			list = (L) getView().findViewById(android.R.id.list);
			list.setOnItemClickListener(this);
			// Looked up in the activity, not the fragment view, so it may be null; onShowProgress
			// and onHideProgress check for that.
			progress = (ProgressBar) getActivity().findViewById(R.id.progress_bar);
			setControls();
			onCreateScreen();
			
		} catch (Exception e) {
			handleException(e);
		}
	}

	protected abstract void setControls();

	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Reads from the bound adapter rather than items, so the position matches what is
		// displayed.
		T entity = (T) list.getAdapter().getItem(position);

		CheckBox check = (CheckBox) view
				.findViewById(android.R.id.checkbox);
		// A row's checkbox is toggled before the callback, so the callback sees the new state.
		if (check != null) {
			check.setChecked(!check.isChecked());
		}
		
		onListItemClicked(entity, position);
	}

	/**
	 * Action that must be executed when an item has been clicked.
	 * 
	 * @param entity
	 *            Clicked item.
	 */
	protected abstract void onListItemClicked(T entity, int position);

	/**
	 * Defines how to fetch the data to show.
	 */
	protected abstract List<T> fetchData() throws Exception;

	/**
	 * Gets the ListAdapter associated with the ListFragment.
	 * 
	 * @param items
	 *            List of items obtained with fetchData()
	 * @return
	 */
	protected abstract ListAdapter getListAdapter(List<T> items);
	
	/**
	 * Gets the ExpandableListAdapter associated with the ListFragment.
	 * 
	 * @param items
	 *            List of items obtained with fetchData()
	 * @return
	 */
	protected ExpandableListAdapter getExpandableListAdapter(List<T> items) {
		return null;
	}

	/**
	 * Perform some action before set the list adapter.
	 * 
	 * @param loadedItems
	 *            Number of loaded items
	 */
	protected void executeBeforeSetAdapter(int loadedItems) {
	}

	/**
	 * Perform action after binded the list.
	 */
	protected void onBindedList() {		
	}

	private ProgressBar progress;

	protected void onShowProgress() {
		if (getActivity() != null && progress != null) {			
			progress.setVisibility(View.VISIBLE);	
		}		
	}
	
	protected void onHideProgress() {
		if (getActivity() != null && progress != null) {			
			progress.setVisibility(View.GONE);				
		}		
	}
	
	/**
	 * Updates the sites status from the sites loaded. That process consists
	 * in update the favourites status from DB.
	 * 
	 * @param items
	 * 			Items to update.
	 */
	protected void updateSiteStatus(List<Sites> items) {
		try {
			List<Sites> favs = DaoFactory.getInstance().getSitesDao().getFavourites();
			// Keyed by site id for lookups; with duplicate ids the last one wins. On any error the
			// flags are left as they were.
			SparseArray<Sites> favsMap = new SparseArray<Sites>();
			for (Sites fav : favs) {
				favsMap.put(fav.getIdSite(), fav);
			}
				
			for (Sites item : items) {
				boolean isFav = favsMap.get(item.getIdSite(), null) != null;
				// Sites not in the favourites get 0, which clears stale flags.
				item.setFavourite(isFav ? 1 : 0);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds or removes a site from favourites.
	 * 
	 * @param site
	 */
	protected void updateSite(Sites site) {
		try {
			if (site.isFavourite()) {
				// Delete from favourites.
				site.setFavourite(0);
				MessageBox.shortTimeShow(getActivity(), 
						String.format(getString(R.string.browser_remove_favourite), site.getShortText()));
			} else {
				// Set in favourites.
				site.setFavourite(1);
				MessageBox.shortTimeShow(getActivity(),
						String.format(getString(R.string.browser_add_favourite), site.getShortText()));
			}
			
			// Order: toggle the flag, store it, send it to the server, then refresh. The list
			// adapter must be an ArrayAdapter.
			DaoFactory.getInstance().getSitesDao().update(site);
			new ServiceManager(getActivity()).sendFavoriteFromTask(site.getIdSite(), site.isFavourite());
			
			((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used to load the list data.
	 */
	@SuppressWarnings("rawtypes")
	protected class LoadTask extends AsyncTask<Void, String, Boolean> {
		
		private Exception exception = null;

		public LoadTask() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = null;
			
			try {
				// Written on the background thread and read in onPostExecute on the UI thread.
				items = fetchData();	
				result = true;
				
			} catch (Exception e) {
				exception = e;
				result = false;
			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			onShowProgress();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Boolean result) {
			// The fragment may have been detached by the time the load finishes; the UI is then
			// left alone.
			if (getActivity() != null && isAdded()) {
				onHideProgress();

				if (exception != null) {
					handleException(exception);
					
				} else if (getActivity() != null && !isCancelled() && getView() != null) {
					executeBeforeSetAdapter(items.size());
					// Expandable lists take getExpandableListAdapter, which returns null unless
					// overridden.
					if (list instanceof ExpandableListView) {
						((ExpandableListView)list).setAdapter(getExpandableListAdapter(items));
					} else {
						list.setAdapter(getListAdapter(items));
					}
					onBindedList();
				}
			}
		}
	}

}
