/*
 * Search screen that holds two fragments: SearchTabs in the right container and
 * SearchResultsFragment in the left one. onResumeFragments adds each one only if the current
 * layout has its container and no fragment with its tag is present, and onSaveInstanceState
 * removes the ones this instance added. On create a news dialog is shown while SPHelper.showHelp
 * is set; its button clears the flag, and onPause dismisses it. The search action item is inflated
 * only on layouts that are not large tablets, with a system search fallback on older platforms.
 */
package com.ralnelor.market.diarios.core.activities;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.crashlytics.android.Crashlytics;
import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.fragments.SearchResultsFragment;
import com.ralnelor.market.diarios.core.fragments.SearchTabs;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.utils.BannerHelper;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.MessageBox;

public class SearchListSwipe extends ActionBarActivity {

    /**
     * Tags used both to add the fragments and to find them again with findFragmentByTag.
     */
    private final static String SEARCH_FRAGMENT = "search_fragment";
    private final static String TOP_RANKING_FRAGMENT = "top_ranking_fragment";

    /**
     * Set only when this instance adds the fragment, so onSaveInstanceState removes only what this
     * instance added.
     */
    private SearchTabs topRanking;
    private SearchResultsFragment searchFragment;

    /**
     * Kept so onPause can dismiss it; it stays null when the help flag is off or showing failed.
     */
    private Dialog dialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_list_swipe);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CompatUtils.setActionBarHomeButtonEnabled(this, true);
        getSupportActionBar().setTitle(R.string.search_news);
        
        // Failures while showing the dialog are logged to Crashlytics and the screen goes on
        // without it.
        if (SPHelper.showHelp()){
        	try {
        		dialog = MessageBox.show(this, R.string.novedades, R.string.novedades_detail, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the button clears the flag; a dialog dismissed by onPause leaves it
						// set, so it shows again on the next create.
						SPHelper.setShowHelp(false);
						dialog.dismiss();
					}
				}, true);  
			} catch (Exception ex) {
				Crashlytics.logException(new RuntimeException("Error al querer visualizar el dialog searListSwipe", ex));
			}         	        	
        }
    }

    private boolean showSearchButtonBar() {
        // Uses the isLargeTablet boolean resource, so on large tablets the search menu is never
        // inflated.
        return !getResources().getBoolean(R.bool.isLargeTablet);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        FragmentManager fm = getSupportFragmentManager();
        // A single transaction holds both adds and is committed even when it holds nothing.
        FragmentTransaction ft = fm.beginTransaction();

        ViewGroup rightContainer = (ViewGroup) findViewById(R.id.fragment_container_right);
        // Fragments still in place (a resume without a saved state) are kept, not added again.
        if (rightContainer != null && fm.findFragmentByTag(TOP_RANKING_FRAGMENT) == null) {
            topRanking = SearchTabs.newInstance(null);
            ft.add(R.id.fragment_container_right, topRanking, TOP_RANKING_FRAGMENT);
        }

        ViewGroup leftContainer = (ViewGroup) findViewById(R.id.fragment_container_left);
        if (leftContainer != null && fm.findFragmentByTag(SEARCH_FRAGMENT) == null) {
            searchFragment = SearchResultsFragment.newInstance(null);
            ft.add(R.id.fragment_container_left, searchFragment, SEARCH_FRAGMENT);
        }

        ft.commit();

        if (SPHelper.showAds()) {
            BannerHelper.getInstance(this).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        FragmentManager fm = getSupportFragmentManager();
        // The removals are committed before super.onSaveInstanceState, because committing a
        // transaction after state is saved throws IllegalStateException.
        FragmentTransaction ft = fm.beginTransaction();

        if (topRanking != null) {
            ft.remove(topRanking);
        }

        if (searchFragment != null) {
            ft.remove(searchFragment);
        }

        ft.commit();
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        if (item.getItemId() == android.R.id.home) {
            // Home behaves exactly like the back key.
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_search && !CompatUtils.hasHoneycomb()) {
            // On platforms without SearchView the search item opens the system search dialog
            // instead.
            startSearch(null, false, Bundle.EMPTY, false);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (showSearchButtonBar()) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.search, menu);
            MenuItem searchItem = menu.findItem(R.id.menu_search);
            if (searchItem != null && CompatUtils.hasHoneycomb()) {
                SearchView searchView = (SearchView) searchItem.getActionView();
                if (searchView != null) {
                    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                    searchView.setQueryRefinementEnabled(true);
                }
            }
        }

        // Returns true even when nothing was inflated, so the action bar still builds the menu.
        return true;
    }

	@Override
	protected void onPause() {
	    super.onPause();
	    if (dialog != null) {
	    	dialog.dismiss();	    		
	    }
	}
   
}
