/*
 * Searches sites by text for the country in the country_id resource and lists them with a footer
 * inviting the user to suggest a site. setControls wires the search field: the keyboard's search
 * action with at least two characters sets isSearching and CacheUtils.searchOnce, hides the
 * keyboard and runs a new load. runTask also runs on every resume and cancels the previous task
 * first. Before each adapter is set, executeBeforeSetAdapter decides about the footer, and
 * onBindedList then clears isSearching. Favourite toggling saves locally, reports to the service
 * and refreshes the list in place.
 */
package com.ralnelor.market.diarios.core.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.adapters.SiteAdapter;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.dialogs.SuggestDialog;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.CacheUtils;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.DeviceHelper;
import com.ralnelor.market.diarios.core.utils.MessageBox;

import java.util.List;

public class SearchResultsFragment extends AbstractListFragment<Sites, ListView> {
	private EditText txtSearch;
	/**
	 * True from a search action until the next list is bound. It lets the footer show even when a
	 * search returns nothing.
	 */
	private boolean isSearching = false;
	private AsyncTask<Void, String, Boolean> task;
	/**
	 * Footer view, inflated without a parent so it can be added to and removed from the list
	 * freely.
	 */
	private View suggestMessage;
	private ProgressBar progressBar;

	public static SearchResultsFragment newInstance(Bundle args) {
		SearchResultsFragment fragment = new SearchResultsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void setControls() {
		// Found in the activity's layout, not this fragment's view, so it can be null; the
		// progress overrides check for that.
		progressBar = (ProgressBar) getActivity()
				.findViewById(R.id.progressbar);

		txtSearch = (EditText) getView().findViewById(R.id.txt_search);

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		suggestMessage = inflater.inflate(R.layout.suggest_message, null,
				false);

		suggestMessage.findViewById(R.id.bt_suggest).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SuggestDialog dialog = new SuggestDialog();
						dialog.show(getActivity());
					}
				});

		txtSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// Queries shorter than two characters fall through with false, leaving the
						// default handling. For example, "ab" searches and "a" does not.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								&& v.getText().length() >= 2) {
							isSearching = true;

							CacheUtils.searchOnce = true;

							DeviceHelper.hideKeyboard(getActivity(),
									v.getWindowToken());
							// The footer is taken off before the load so it does not hang under
							// the old results.
							list.removeFooterView(suggestMessage);
							runTask();

							return true;
						}

						return false;
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, including the first one, sending whatever text the field holds at
		// that moment.
		runTask();
	}

	@Override
	public void onPause() {
		super.onPause();

		if (task != null) {
			task.cancel(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the shared flag so a search does not stay marked after this fragment is gone.
		CacheUtils.searchOnce = false;
	}

	@Override
	protected List<Sites> fetchData() throws Exception {
		// The country id must parse as an int; a failure is thrown out of fetchData like any other
		// load error.
		int countryId = Integer.parseInt(getString(R.string.country_id));
		return new ServiceManager(getActivity()).getSearchSites(
				txtSearch.getText().toString(), countryId);
	}

	@Override
	protected ListAdapter getListAdapter(List<Sites> list) {
		return new SiteAdapter(getActivity(), list, true) {
			@Override
			public void onCheckSite(Sites site, boolean checked) {
				updateSite(site);
			}
		};
	}

	@Override
	protected void executeBeforeSetAdapter(int itemCount) {
		// Clearing the adapter first lets addFooterView work on platforms that accept footers only
		// before an adapter is set.
		list.setAdapter(null);
		list.removeFooterView(suggestMessage);

		// The && binds before ||, so the footer is added when there are results, or during a
		// search on an attached fragment. For example, 0 results after a search action still get
		// it, but 0 results on resume do not.
		if (!isDetached() && isSearching || itemCount > 0) {
			try {
				list.addFooterView(suggestMessage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onBindedList() {
		// Cleared after binding, so later loads such as on resume count as not searching.
		isSearching = false;
	}

	@Override
	protected void onListItemClicked(Sites item, int position) {
		updateSite(item);
	}

	@Override
	protected void onShowProgress() {
		if (getActivity() != null && progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onHideProgress() {
		if (getActivity() != null && progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void updateSite(Sites site) {
		try {
			// The flag toggles between 1 and 0, and a toast names the site and says which way it
			// went.
			if (site.isFavourite()) {
				site.setFavourite(0);

				MessageBox.shortTimeShow(
						getActivity(),
						String.format(getString(R.string.browser_remove_favourite),
								site.getShortText()));
			} else {
				site.setFavourite(1);
				MessageBox.shortTimeShow(
						getActivity(),
						String.format(getString(R.string.browser_add_favourite),
								site.getShortText()));
			}

			DaoFactory.getInstance().getSitesDao().update(site);

			// The change is saved locally, then sent to the service. With the footer present, the
			// list wraps the adapter in a HeaderViewListAdapter, so it is unwrapped before
			// notifyDataSetChanged.
			new ServiceManager(getActivity()).sendFavoriteFromTask(site.getIdSite(), site.isFavourite());
			((ArrayAdapter<?>) (list.getAdapter() instanceof HeaderViewListAdapter
					? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter())).notifyDataSetChanged();
		} catch (Exception e) {
			// Failures from saving, sending or refreshing are only printed, not shown to the user.
			e.printStackTrace();
		}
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
		return inflater.inflate(R.layout.search_results, container, false);
	}

	private void runTask() {
		// Cancels any running load first, so only one search task is tracked and a stale one
		// cannot be left running.
		if (task != null) {
			task.cancel(true);
		}
		task = new LoadTask();
		CompatUtils.startCompatibleTask(task, new Void[] { null });
	}
}
