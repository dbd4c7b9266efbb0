/*
 * Shows one site in a WebView inside an activity, with an action-bar drop-down list of favourite
 * sites for switching between them. The current Sites value comes from the launch intent or from
 * saved state. onCreate builds the navigation list and two shared web clients, then calls
 * setWebView to create a fresh WebView and load the site's URL. Picking a list entry calls
 * updateSite, which rebuilds the WebView and sets forceToClearHistory so that the next completed
 * load wipes the back history. Load errors show a broken-link menu item, and coming back from
 * settings reapplies the saved preferences to the WebView.
 */
package com.ralnelor.market.diarios.core.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.dialogs.HelpSwipeDialog;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.BannerHelper;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.DownloadHelper;
import com.ralnelor.market.diarios.core.utils.MessageBox;
import com.ralnelor.market.diarios.core.widget.ProgressBar;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Browser extends ActionBarActivity {

	/**
	 * Log tag used for every Crashlytics breadcrumb written by this activity.
	 */
	public static final String TAG = "BROWSER_ACTIVITY";


	/**
	 * Tag set on each created WebView so that setWebView can tell whether the container already
	 * holds one that must be removed and destroyed.
	 */
	private static final String WEB_VIEW = "web_view_tag";

	/**
	 * Site being shown; it is filled lazily from the intent extra "id_site", restored from saved
	 * state, or replaced when a navigation entry is picked.
	 */
	private Sites site;
	private ProgressBar pd = null;
	private WebChromeClient webChromeClient;
	private WebViewClient webClient;
	/**
	 * Stays null until onCreateOptionsMenu runs, which is why showHideBrokenLinkItemMenu checks it
	 * before use.
	 */
	private MenuItem brokenLinkItem;

	private WebView currentWebView;
	/**
	 * Set by updateSite; whichever of onProgressChanged reaching 100 or onPageFinished runs first
	 * clears the history and resets the flag, so the back key cannot return to the previous site.
	 */
	private boolean forceToClearHistory;
	/**
	 * Set by onReceivedError so that the following onPageFinished keeps the broken-link item
	 * visible instead of hiding it; onPageFinished then resets it.
	 */
	private boolean onReceiveError = false;

	private HelpSwipeDialog dialog;
	
	/**
	 * The offset of 3 skips the stack frames above the caller, so depth 0 gives the name of the
	 * method that called getMethodName; the result relies on the frame layout the runtime reports.
	 */
	public static String getMethodName(final int depth)
	{
	  final StackTraceElement[] ste = Thread.currentThread().getStackTrace();

	  return ste[depth + 3].getMethodName();
	}

    /**
     * Reads the intent extra only while site is null, so a restored or user-selected site takes
     * precedence over the launch value.
     */
    private Sites getSite() {
		Crashlytics.log(Log.INFO, TAG, getMethodName(0));
	    
    	if (site == null) {
    		site = (Sites)getIntent().getParcelableExtra("id_site");	    		
    	}
    	return site;
    }		
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Crashlytics.log(Log.INFO, TAG, getMethodName(0));
		
		outState.putParcelable("id_site", site);	
		// Also writes the current site into the activity's intent, so later reads of the intent
		// see the latest selection rather than the launch value.
		getIntent().putExtra("id_site", site);
	}    
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Crashlytics.log(Log.INFO, TAG, getMethodName(0));
		
		site = savedInstanceState.getParcelable("id_site");
	}    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		Crashlytics.log(Log.INFO, TAG, getMethodName(0));		
        setContentView(R.layout.browser_fragment);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        CompatUtils.setActionBarHomeButtonEnabled(this, true);
        
        // The site is restored before setNavigationItems runs, because that method compares
        // getSite() ids to pick the initially selected entry.
        if (savedInstanceState != null) {        	
        	site = savedInstanceState.getParcelable("id_site");
        }        
        
        // A database failure is only logged, leaving the action bar without list navigation while
        // the page still loads.
        try {
			setNavigationItems();
		} catch (SQLException e) {
			e.printStackTrace();
			Crashlytics.log(Log.ERROR, TAG, "SetNavigationItems Error: " + e.getMessage());
		}                        
        
        pd =  (ProgressBar) findViewById(R.id.web_view_progress_bar);
        
        // Loads every clicked link inside this same WebView and returns true, so links never leave
        // the activity.
        webClient = new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

					// A page that finished without a preceding error hides the broken-link item;
					// nothing is touched once the activity is finishing.
					if (!isFinishing()) {
						if (!onReceiveError) {
							showHideBrokenLinkItemMenu(false);
						}
					}

					if (onReceiveError) {
						onReceiveError = false;
					}

					// Second place that clears history after switching sites; it uses
					// currentWebView rather than the callback's view.
					if (forceToClearHistory && !isFinishing()) {
						currentWebView.clearHistory();
						forceToClearHistory = false;
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					if (!isFinishing()) {
						// Reveals the broken-link menu item so the user can report the failing
						// site.
						showHideBrokenLinkItemMenu(true);
						onReceiveError = true;
					}
				}
			};
        
    	webChromeClient = new WebChromeClient() {
    		
			public void onProgressChanged(WebView view, int progress) {
				
	            // The bar reappears whenever a new load reports progress below 100 while it is
	            // hidden, and at exactly 100 it is hidden again.
	            if (progress < 100 && pd.getVisibility() == ProgressBar.GONE) {
	                pd.setVisibility(ProgressBar.VISIBLE);
	            }
	            
	            pd.setProgress(progress);
	            
	            if (progress == 100) {
	                pd.setVisibility(ProgressBar.GONE);
	            }	            
	         
	            // History is cleared only once loading completes, because clearing before the new
	            // page is committed would leave the previous site's entry behind.
	            if (progress == 100 && (forceToClearHistory)) {
	            	if (currentWebView != null) {
	            		currentWebView.clearHistory();	
	            	}	                
	                forceToClearHistory = false;
	            }	            
			}
		};
        
        // Called after setNavigationItems; if the navigation listener already fired during that
        // call, updateSite found currentWebView null and only stored the site, so this is the
        // first real load.
        setWebView(getSite().getURL());

        //Cargar banner
        if (SPHelper.showAds()) {
        	BannerHelper.getInstance(this).show();
        }
    }	
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
		Crashlytics.log(Log.INFO, TAG, getMethodName(0));		
		// Stays true for the five handled ids; any other item falls through to the superclass
		// result.
		boolean isActionProcessed = true;
		
        if (item.getItemId() == android.R.id.home) {
        	// Up behaves like back, so it first steps through the web history.
        	onBackPressed();
        }else if (item.getItemId() == R.id.share) {
        	shareLink();
        }  else if (item.getItemId() == R.id.refresh) {
        	reloadURL();
        }else if (item.getItemId() == R.id.settings) {
        	gotoSettings();
        }else if (item.getItemId() == R.id.broken_link) {        	
        	reportBrokenLink();
        }else {        
        	isActionProcessed = super.onOptionsItemSelected(item);
        }

        return isActionProcessed;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Crashlytics.log(Log.INFO, TAG, getMethodName(0));
		getMenuInflater().inflate(R.menu.browser, menu);
		brokenLinkItem = menu.findItem(R.id.broken_link);
		
		return true;
	}
	
	/**
	 * Builds a new WebView for every call instead of reusing the old one: it removes and destroys
	 * any tagged view, adds a full-size replacement to the container, loads the URL, applies
	 * preferences, and wires the download listener and the shared clients.
	 */
	@SuppressLint("NewApi")
	private void setWebView(String url) {
		Crashlytics.log(Log.INFO, TAG, getMethodName(0));
		
		ViewGroup layout = (ViewGroup) findViewById(R.id.container);
		
		// The tag lookup means currentWebView is the old view here, so it is removed from the
		// layout before being destroyed.
		if (layout.findViewWithTag(WEB_VIEW) != null) {
			layout.removeView(currentWebView);
			currentWebView.destroy();
		}
		
		currentWebView = new WebView(this);
		currentWebView.setScrollContainer(false);
		currentWebView.setTag(WEB_VIEW);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		currentWebView.setLayoutParams(params);
		layout.addView(currentWebView);
				
		currentWebView.loadUrl(url);
		setWebViewAttributes();
		
	    // Each download starts a DownloadHelper task on the URL; an exception from execute shows
	    // an error toast unless the activity is finishing.
	    currentWebView.setDownloadListener(new DownloadListener() {			
				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {

					MessageBox.shortTimeShow(Browser.this, getString(R.string.notif_star_download));
					DownloadHelper download = new DownloadHelper();

					try {
						download.execute(Browser.this, url);
					}catch (Exception e) {
						if (!isFinishing()) {
							MessageBox.shortTimeShow(Browser.this, getString(R.string.download_error));
						}
					}
				}
			});	    
	    
		pd =  (ProgressBar) findViewById(R.id.web_view_progress_bar);
		currentWebView.setWebChromeClient(webChromeClient);
		currentWebView.setWebViewClient(webClient);	
		
	}
	
	/**
	 * Reads preferences on every call, so it is also used from onResume after settings change.
	 * Zoom and text size are stored as strings and parsed with Integer.valueOf, so a non-numeric
	 * value throws NumberFormatException. The defaults are JavaScript on, zoom "1" and text size
	 * "2".
	 */
	private void setWebViewAttributes() {
		
		Crashlytics.log(Log.INFO, TAG, getMethodName(0));
		
		boolean enableJavascript = SPHelper.getSharedPreferencies().
				getBoolean("pref_enable_javascript", true);
		
		int zoomDensity = Integer.valueOf(SPHelper.getSharedPreferencies().
				getString("pref_default_zoom", "1"));
		
		int textSize =  Integer.valueOf(SPHelper.getSharedPreferencies().
				getString("pref_text_size", "2"));
		
		currentWebView.getSettings().setJavaScriptEnabled(enableJavascript);		
		currentWebView.getSettings().setDefaultZoom(getZoomDensity(zoomDensity));
		CompatUtils.setWebViewTextSize(currentWebView.getSettings(), textSize);
		
		boolean keepScreenOn = SPHelper.getSharedPreferencies().getBoolean(
				"pref_keep_screen_on", true);
		
		// Keep-screen-on is applied to the whole window, so it affects the activity, not only the
		// WebView.
		if (keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		currentWebView.getSettings().setBuiltInZoomControls(true);
		currentWebView.getSettings().setUseWideViewPort(true);  
	}
	
	/**
	 * Maps the stored zoom index to a density: 0 is FAR, 1 is MEDIUM and 2 is CLOSE, and anything
	 * else, for example 5 or -1, falls back to MEDIUM.
	 */
	private WebSettings.ZoomDensity getZoomDensity(int zoomDensity){
		Crashlytics.log(Log.INFO, TAG, getMethodName(0));
		WebSettings.ZoomDensity density;
		switch (zoomDensity) {
        case 0:
        	density = WebSettings.ZoomDensity.FAR;
        	break;   
        case 1:
        	density = WebSettings.ZoomDensity.MEDIUM;
    	    break;
        case 2:
        	density = WebSettings.ZoomDensity.CLOSE;
    	    break;
        default:
        	density = WebSettings.ZoomDensity.MEDIUM;
    	    break;
		}
		return density;
	}
	
	@Override
	public void onPause() {
		Crashlytics.log(Log.INFO, TAG, getMethodName(0));
		super.onPause();
		// Pauses the WebView's processing while the activity is in the background; onResume
		// resumes it.
		if (currentWebView != null) {
			currentWebView.onPause();
		}
		
		Crashlytics.log(Log.INFO, TAG, getMethodName(0));
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	@Override
	public void onDestroy() {
		Crashlytics.log(Log.INFO, TAG, getMethodName(0));
		// The destroy is posted to run after the zoom-controls timeout (built-in zoom controls are
		// enabled in setWebViewAttributes); the runnable then destroys the view, nulls the field
		// and only prints any exception.
		if (currentWebView != null) {			
			long delay = ViewConfiguration.getZoomControlsTimeout();
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						currentWebView.destroy();
						currentWebView = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, delay);
		}		
	    super.onDestroy();
	}
	
	private void shareLink(){
		Crashlytics.log(Log.INFO, TAG, getMethodName(0));
		
		// The subject is the app name followed by the share subject text; the message is the
		// current URL, blank lines, the shared-article text and a store link built from this
		// package name.
		String subject = String.format("%s %s", getString(R.string.app_name), getString(R.string.share_subject));
		String message = String.format("%s\n\n\n%s\nhttps://play.google.com/store/apps/details?id=%s", 
				currentWebView.getUrl(), getString(R.string.shared_article), this.getPackageName());
		shareLink(subject, message);
	}

	/**
	 * Reports the current URL of the site as a broken link.
	 */
	private void reportBrokenLink(){
		Crashlytics.log(Log.INFO, TAG, getMethodName(0));
		new ServiceManager(this)
				.sendBrokenLink(this, getSite().getIdSite(), currentWebView.getUrl());
	}
	
	private void gotoSettings(){
		Crashlytics.log(Log.INFO, TAG, getMethodName(0));

		// Picks the preference screen by API level: PreferencesActivity below Honeycomb,
		// Preferences otherwise. The flag set afterwards tells onResume to reapply the WebView
		// settings.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			startActivity(new Intent(this, PreferencesActivity.class));
		}else{
			startActivity(new Intent(this, Preferences.class));
		}			
		
		SPHelper.setComeFromSettings(true);
	}
	
	/**
	 * Builds one explicit ACTION_SEND intent per resolved app whose package name does not contain
	 * "com.ralnelor.market". The first one becomes the chooser's target and the rest are passed as
	 * EXTRA_INITIAL_INTENTS. If no app resolves, nothing is started.
	 */
	private void shareLink(String subject, String content) {
		
		Crashlytics.log(Log.INFO, TAG, getMethodName(0));
		
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		List<ResolveInfo> resInfo = getPackageManager()
				.queryIntentActivities(shareIntent, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo resolveInfo : resInfo) {
				String packageName = resolveInfo.activityInfo.packageName;
				if (!packageName.contains("com.ralnelor.market")) {
					Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
					targetedShareIntent.setType("text/plain");
					targetedShareIntent.putExtra( Intent.EXTRA_TEXT, content);
					targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
					targetedShareIntent.setPackage(packageName);
					targetedShareIntents.add(targetedShareIntent);

				}
			}
			// Example: with apps A, B and C resolved, the chooser wraps A's intent and lists B and
			// C as extra initial entries.
			Intent chooserIntent = Intent.createChooser(
					targetedShareIntents.remove(0), "Select app to share");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents
					.toArray(new Parcelable[] {}));
			chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(chooserIntent);
		}
	}
	
	@Override
	public void onBackPressed() {
		Crashlytics.log(Log.INFO, TAG, getMethodName(0));
		
		if (currentWebView.canGoBack()) {
			currentWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

    @Override
    public void onResume() {
    	super.onResume();

		Crashlytics.log(Log.INFO, TAG, getMethodName(0));
		if (currentWebView != null) {
			currentWebView.onResume();
		}
			    
	    
	    // Only reapplies settings when gotoSettings set the flag, then resets it, so ordinary
	    // resumes skip the preference reads.
	    if (SPHelper.comeFromSettings()){
	    	setWebViewAttributes();
	    	SPHelper.setComeFromSettings(false);
	    }
    }		

	/**
	 * Fills the action-bar drop-down with the favourite sites in the stored sort order, with each
	 * SliderItem tagged with its Sites object. The entry whose id matches the current site is
	 * selected; if none matches, entry 0 is selected.
	 */
	public void setNavigationItems() throws SQLException {
        Crashlytics.log(Log.INFO, TAG, getMethodName(0));

	    int position = 0;
	    int preference = SPHelper.getSortPreference();
	    List<Sites> favoritesSites = DaoFactory.getInstance().
	    		getSitesDao().getFavourites(preference);	    
	    List<SliderItem> items = new ArrayList<SliderItem>(favoritesSites.size());	    
	    
	    for (int i = 0; i < favoritesSites.size(); i++) {
	    	Sites item = favoritesSites.get(i);
			SliderItem label = new SliderItem(item.getShortText(), item.getIconText(), item);
			
			items.add(label);
			// When several favourites share the id, the last match wins because the loop keeps
			// overwriting position.
			if (item.getIdSite() == getSite().getIdSite()) {
				position = i;
			}
		}
	    
	    final MenuAdapter adapter = new MenuAdapter(items);

	    getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

	    getSupportActionBar().setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
	        @Override
	        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				try {
					Crashlytics.log(Log.INFO, TAG, getMethodName(0));
					// Stored so that MenuAdapter.getDropDownView highlights the chosen row.
					mSelectedPosition = itemPosition;
					SliderItem menuItem = adapter.getItem(itemPosition);
					site = (Sites)menuItem.getTag();
					updateSite(site);
				}catch (Exception ex){
					// Any failure while switching sites is reported to Crashlytics, and the
					// callback still returns true.
					Crashlytics.logException(new RuntimeException("Error en "+ getMethodName(0), ex));
				}
                return true;
            }
	    });

	    getSupportActionBar().setSelectedNavigationItem(position);
	}

	public void showHideBrokenLinkItemMenu(boolean visible){
		Crashlytics.log(Log.INFO, TAG, getMethodName(0));
		if(brokenLinkItem!=null) {
			brokenLinkItem.setVisible(visible);
		}
	}
	
	private void reloadURL(){
		Crashlytics.log(Log.INFO, TAG, getMethodName(0));
		if(currentWebView!=null) {
			currentWebView.reload();
		}
	}

	/**
	 * Stops the running load, rebuilds the WebView for the new URL and sets forceToClearHistory,
	 * so the history is also wiped after the new page finishes, not only on the fresh view right
	 * away.
	 */
	public void updateSite(Sites site){
		Crashlytics.log(Log.INFO, TAG, getMethodName(0));
		this.site = site;

			if (currentWebView != null) {
				currentWebView.stopLoading();
				setWebView(this.site.getURL());
				forceToClearHistory = true;
				currentWebView.clearHistory();
				currentWebView.clearView();
			}
	}
	
    /**
     * List-entry model holding a label, icon text and an arbitrary tag (a Sites object here); only
     * the background colour can change, and it starts at 0.
     */
    public static class SliderItem {
    	
        private final Object mTag;
        private final CharSequence mLabel;
        private final CharSequence mIconText;
        private int mBackgroundColor = 0;
        
        public SliderItem(CharSequence label, CharSequence iconText, Object tag) {
            mLabel = label;
            mIconText = iconText;
            mTag = tag;
        }
        
        public int getBackgroundColor() {
			return mBackgroundColor;
		}
        
        public CharSequence getLabel() {
            return mLabel;
        }
        
        public CharSequence getIconText() {
            return mIconText;
        }        
        
        public Object getTag() {
            return mTag;
        }

		public void setBackgroundColor(int backgroundColor) {
			this.mBackgroundColor = backgroundColor;
		}
    }
	
    /**
     * Renders the collapsed spinner with just the label in getView, and the open list in
     * getDropDownView, where the row at mSelectedPosition is highlighted.
     */
    protected class MenuAdapter extends ArrayAdapter<SliderItem> {
        private final LayoutInflater mLayoutInflater;

        public MenuAdapter(List<SliderItem> labels) {
            super(Browser.this, 0, labels);

            mLayoutInflater = LayoutInflater.from(Browser.this);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            SliderItem item = getItem(position);

            // A Holder is created only for newly inflated rows, and recycled rows reuse the one
            // stored in their tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.actionbar_listitem, parent, false);

                final Holder holder = new Holder();
                holder.text = (TextView) convertView.findViewById(android.R.id.text1);
                holder.handlerView = convertView.findViewById(R.id.selectionHandler);
                convertView.setTag(holder);
			}
			final Holder holder = (Holder) convertView.getTag();
            holder.text.setText(item.getLabel());
			// The selected row gets the dark blue background and a light blue handle, while others
			// get the dark background and no handle background. Both branches set colours, so
			// recycled rows never keep a stale highlight.
			if (mSelectedPosition == position) {			    
			    convertView.setBackgroundColor(getResources().getColor(R.color.holo_blue_dark));			 
			    
			    if (holder.handlerView != null) {
			        holder.handlerView.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
	            }                 
            } else {
            	convertView.setBackgroundColor(getResources().getColor(R.color.background_holo_dark));
	            if (holder.handlerView != null) {
			        CompatUtils.setViewBackground(holder.handlerView, null);
	            }
            }
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SliderItem item = getItem(position);

            if (convertView == null) {
                convertView = mLayoutInflater.inflate(
                        R.layout.actionbar_spinner_item, parent, false);
            }

            final TextView text = (TextView) convertView.findViewById(android.R.id.text1);
            text.setText(item.getLabel());

            return convertView;
        }        
    }
	
    /**
     * Caches a row's text and selection-handle views so that recycled rows avoid repeated
     * findViewById calls; the handle may be null if the layout lacks it.
     */
    final class Holder {
     TextView text;
     View handlerView;
    }

    /**
     * Starts at -1, so no drop-down row is highlighted until the first navigation selection.
     */
    protected int mSelectedPosition = -1;

    
}
