/*
 * Base screen for a list filled by a background load. onCreate sets the action bar, asks the
 * subclass for its layout, restores the extras Bundle, binds the list and progress bar, then calls
 * setControls and onCreateScreen. A subclass calls runTask to start LoadTask, which runs fetchData
 * off the UI thread and then, on the UI thread, calls executeBeforeSetAdapter, getListAdapter and
 * onBindedList in that order, or handleException on failure. Item clicks flip any checkbox in the
 * row before onListItemClicked; updateSite toggles a site's favourite flag, stores it and
 * refreshes the adapter.
 */
package com.ralnelor.market.diarios.core.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.BannerHelper;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.MessageBox;

import java.util.List;

public abstract class AbstractListActivity<T> extends ActionBarActivity implements AdapterView.OnItemClickListener {

	// Constants
	public static final String COUNTRY = "id_country";
	public static final String ID_SITE = "id_site";
	public static final String GROUP = "group";
	
	/**
	 * Key under which the extras Bundle travels both in the starting Intent and in the saved
	 * state, so a restore finds it where onSaveInstanceState put it.
	 */
	protected static final String BUNDLE_EXTRAS = "_extras";
	
	// Fields
	protected ListView list;
	/**
	 * Each instance keeps its own Bundle, filled by onCreate or a restore.
	 */
	protected Bundle bundle;
	/**
	 * Holds the latest load so onPause can cancel it.
	 */
	protected AsyncTask<String, String, Boolean> task;
	private ProgressBar progress;

	protected void onBindedList (){
		// can overwrite
	}
	
	/**
	 * Receives the loaded item count just before the adapter is set, for example 0 for an empty
	 * result; the adapter is set either way.
	 */
	protected void executeBeforeSetAdapter (int count){
		// can overwrite
	}

	public void handleException(Exception ex) {
		ex.printStackTrace();
		MessageBox.showLongTime(this, getString(R.string.error_message));
	}

	private void getBundle(Bundle savedInstanceState){
        // A fresh start reads extras from the Intent and falls back to an empty Bundle; a recreate
        // takes the Bundle saved in onSaveInstanceState.
        if (savedInstanceState == null) {
        	final Bundle extras = getIntent().getBundleExtra(BUNDLE_EXTRAS);
        	bundle = (extras == null) ? new Bundle() : extras;
        } else {
        	bundle = savedInstanceState.getBundle(BUNDLE_EXTRAS);
        }
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saving under BUNDLE_EXTRAS keeps whatever subclasses put in the bundle across a
		// recreate.
		savedInstanceState.putBundle(BUNDLE_EXTRAS, bundle);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	protected void onCreateScreen()
	{
		// Can be overwritten
	}
	
	protected void setActionBar(){
        CompatUtils.setActionBarHomeButtonEnabled(this, true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setActionBar();
        // The layout must be set before the lookups below; it needs a ListView with id
        // android.R.id.list, while progress_bar may be absent since LoadTask checks it for null.
        setContentView();
        
        // Any exception during setup, including one from a subclass hook, goes to handleException
        // instead of leaving onCreate.
        try {        	
			getBundle(savedInstanceState);

            list = (ListView) findViewById(android.R.id.list);
            list.setOnItemClickListener(this);
            progress = (ProgressBar) findViewById(R.id.progress_bar);            
            setControls();
            onCreateScreen();

		} catch (Exception e) {
			handleException(e);
		}
	}

	protected abstract void setContentView();
	protected abstract void setControls();
	
	protected abstract ListAdapter getListAdapter(List<T> data);
	protected abstract List<T> fetchData(String[] params) throws Exception;

	protected class LoadTask extends AsyncTask<String, String, Boolean> {
		/**
		 * Set only when fetchData throws; onPostExecute uses it to choose between the error path
		 * and binding data.
		 */
		private Exception exception = null;
		private List<T> data;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
                // Runs on a worker thread, so fetchData must not touch views.
                data = fetchData(params);
				return true;
			} catch (Exception ex) {
				exception = ex;
				return false;
			}
		}

		@Override
		protected void onPreExecute() {
			if(progress != null){
                progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if(progress != null){
                progress.setVisibility(View.GONE);
			}
			
			// On success the size of the fetched list is read, so fetchData must return a non-null
			// list.
			if(exception != null){
				handleException(exception);
			} else {
				executeBeforeSetAdapter(data.size());
				// The count hook sees the data before the adapter exists, and onBindedList runs
				// only after the list holds the new adapter.
				list.setAdapter(getListAdapter(data));	
				onBindedList();
			}
		}
	}

	protected void runTask(String keyword) {
		task = new LoadTask();
		// The keyword becomes params[0] for fetchData.
		CompatUtils.startCompatibleTask(task, new String[] { keyword });
	}

	protected void updateSite(final Sites site) {
		try {
			
			// Favourite is stored as 1 or 0: a favourite site goes to 0 with a removal message,
			// otherwise to 1 with an add message, both naming the site's short text.
			if (site.isFavourite()) {
	            site.setFavourite(0);
	            MessageBox.shortTimeShow(this, String.format(getString(R.string.browser_remove_favourite), site.getShortText()));
			} else {
	        	site.setFavourite(1);
	        	MessageBox.shortTimeShow(this, String.format(getString(R.string.browser_add_favourite), site.getShortText()));
			}

            // The new state is saved first and then reported to ServiceManager.
            DaoFactory.getInstance().getSitesDao().update(site);
            
            new ServiceManager(this).sendFavoriteFromTask(site.getIdSite(), site.isFavourite());

            // A list with headers or footers holds a HeaderViewListAdapter wrapper, so the inner
            // ArrayAdapter is unwrapped before it is told the data changed.
            @SuppressWarnings("unchecked")			
        	final ArrayAdapter<Sites> adapter = (ArrayAdapter<Sites>) (list.getAdapter() instanceof HeaderViewListAdapter
        			? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter());
			adapter.notifyDataSetChanged();

		} catch (Exception e) {
			// Failures here are only printed, with no message to the user.
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

        // Checked on every resume so the banner follows the current ad setting.
        if(showAdView()){
            BannerHelper.getInstance(this).show();
        }
        else{
            BannerHelper.getInstance(this).hide();
        }
	}

    protected boolean showAdView(){
        return SPHelper.showAds();
    }

	@Override
	public void onPause() {
		super.onPause();
		if (task != null) {
			// A cancelled AsyncTask skips onPostExecute, so no adapter is set or error shown after
			// the screen is paused.
			task.cancel(true);
		}		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		@SuppressWarnings("unchecked")
		final T entity = (T) list.getAdapter().getItem(position);
		// Rows without a checkbox skip the flip; setChecked fires no click listener, so this does
		// not reach the adapter's onCheckSite.
		final CheckBox check = (CheckBox) view.findViewById(android.R.id.checkbox);
		if (check != null) {
			check.setChecked(!check.isChecked());
		}
		
		onListItemClicked(entity);
	}
	
	/**
	 * Called for every click, after any row checkbox has been flipped, with the clicked item cast
	 * to T.
	 */
	protected abstract void onListItemClicked(T entity);
}
