/*
 * Shows the sites that match a search query, using the list machinery of AbstractListActivity.
 * Each search intent, including the launch intent that onPostCreate replays, sets the title and
 * starts a new LoadTask with the query as its only parameter. fetchData asks ServiceManager for
 * matching sites in the country taken from resources, and getListAdapter wraps them in a
 * SiteAdapter where both a check change and a row click call updateSite. A footer with a suggest
 * button is inflated once in setControls and attached again before each new adapter is set.
 */
package com.ralnelor.market.diarios.core.activities;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SearchView;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.adapters.SiteAdapter;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.dialogs.SuggestDialog;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.ReflectionUtils;

import java.util.List;

public class SearchActivity extends AbstractListActivity<Sites> {

	/**
	 * Only the most recently started task is kept, so onDestroy cancels only that one.
	 */
	private AsyncTask<String, String, Boolean> task;
	private View suggestMessage;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Replaying the launch intent here handles the first query the same way as later ones.
		onNewIntent(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		// setIntent makes getIntent return the newest search instead of the launch intent.
		setIntent(intent);
		String query = intent.getStringExtra(SearchManager.QUERY);
		// The query is placed in a string resource and rendered through Html.fromHtml, so the
		// title can carry markup.
		getSupportActionBar().setTitle(Html.fromHtml(getString(R.string.title_search_query, query)));
		task = new LoadTask();
		CompatUtils.startCompatibleTask(task, new String[]{query});
	}

	@Override
	protected void executeBeforeSetAdapter(int itemsCount) {
		// The adapter is cleared and the footer removed before it is added again, so repeated
		// searches leave exactly one footer.
		list.setAdapter(null);
		list.removeFooterView(suggestMessage);
		if (!isFinishing()) {
			list.addFooterView(suggestMessage);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.search, menu);

		final MenuItem searchItem = menu.findItem(R.id.menu_search);

		// Before Honeycomb there is no SearchView; that case is handled in onOptionsItemSelected
		// through startSearch.
		if (searchItem != null && CompatUtils.hasHoneycomb()) {
			final SearchView searchView = (SearchView) searchItem.getActionView();
			if (searchView != null) {
				SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
				searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
				searchView.setQueryRefinementEnabled(true);
				searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

					@Override
					public boolean onQueryTextSubmit(String query) {
						// The item is collapsed through ReflectionUtils.tryInvoke, and returning
						// false lets the SearchView carry on with its default submit.
						ReflectionUtils.tryInvoke(searchItem, "collapseActionView");
						return false;
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						return false;
					}
				});

				searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

					@Override
					public boolean onSuggestionSelect(int position) {
						// Selecting a suggestion collapses the item the same way; returning false
						// keeps the default handling.
						ReflectionUtils.tryInvoke(searchItem, "collapseActionView");
						return false;
					}

					@Override
					public boolean onSuggestionClick(int position) {
						return false;
					}
				});
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.menu_search && !CompatUtils.hasHoneycomb()) {
			// Fallback for older platforms: opens the system search dialog with no initial query.
			startSearch(null, false, Bundle.EMPTY, false);
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.search_activity);
	}

	@Override
	protected void setControls() {
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		suggestMessage = vi.inflate(R.layout.suggest_message, null, false);

		suggestMessage.findViewById(R.id.bt_suggest).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new SuggestDialog().show(SearchActivity.this);
			}
		});
	}

	@Override
	protected List<Sites> fetchData(String[] params) throws Exception {
		// country_id is a string resource; a value that is not a number makes fetchData throw
		// NumberFormatException.
		int country = Integer.parseInt(getString(R.string.country_id));
		// params[0] is the query passed in from onNewIntent.
		return new ServiceManager(this).getSearchSites(params[0], country);
	}

	@Override
	protected ListAdapter getListAdapter(List<Sites> data) {
		return new SiteAdapter(this, data, true) {
			@Override
			public void onCheckSite(Sites site, boolean isChecked) {
				// Checking or unchecking a site does the same as clicking its row.
				SearchActivity.this.updateSite(site);
			}
		};
	}

	@Override
	protected void onListItemClicked(Sites entity) {
		updateSite(entity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (task != null) {
			// Cancels the load with interruption so that no result is delivered after the activity
			// is gone.
			task.cancel(true);
		}
	}


}
