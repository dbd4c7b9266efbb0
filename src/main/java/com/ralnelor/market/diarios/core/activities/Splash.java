/*
 * Splash screen that waits at least 1.5 seconds, and until BackUpTask has finished restoring
 * favorites, before opening Favorites. onResume sets isBackingUp and starts the task; the timer's
 * onFinish starts the timer again for as long as the flag stays set. When
 * SPHelper.checkForFavorites is set, the task treats each site's short text as a key in the
 * default SharedPreferences. A stored id marks that site as favourite in the database and sends it
 * through ServiceManager, and the key is removed before the flag is cleared.
 */
package com.ralnelor.market.diarios.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.CompatUtils;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;

public class Splash extends Activity {

	private CountDownTimer timer;
    
	/**
	 * Set in onResume and cleared in onPostExecute, both on the main thread, which is also where
	 * onFinish reads it.
	 */
	private boolean isBackingUp = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
                
        showSplash();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; SPHelper.checkForFavorites() makes the restore do work only while
        // that flag is set. The timer waits from here until onPostExecute clears isBackingUp.
        isBackingUp = true;
        CompatUtils.startCompatibleTask(new BackUpTask(), new Boolean[]{false});
    }

    private void showSplash() {
        
        timer = new CountDownTimer(1500, 1000) { // 1.5 seconds
 
            public void onTick(long millisUntilFinished) {
                // not used
            }
 
            public void onFinish() {
            	// keep waiting while the favorites backup is still running
            	if (isBackingUp) {
            		// Each restart adds another 1.5 seconds; a backup that takes 2 seconds opens
            		// Favorites at about 3 seconds.
            		timer.start();
            	} else {
            		gotoFavorites();
            	}                
            }
        };
 
        // start timer
        timer.start();
        
    }
    
    private void gotoFavorites() {
        Intent intent = new Intent(this, Favorites.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);        
    }
    
    @Override
    public void onBackPressed() {
    	//do nothing
    }

    final class BackUpTask extends AsyncTask<Boolean, String, Boolean> {

        @Override
        protected Boolean doInBackground(Boolean... params) {
            try {
            	// Exceptions are printed and swallowed; onPostExecute still clears isBackingUp, so
            	// a failed restore does not block navigation.
            	updateFavoritesFromSharedPreferencies(Splash.this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            isBackingUp = false;
        }

        public void updateFavoritesFromSharedPreferencies(Activity context) throws SQLException, JSONException {
            if (SPHelper.checkForFavorites()) {
                ServiceManager service = new ServiceManager(context);
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

                List<Sites> sites = DaoFactory.getInstance().getSitesDao().getAll();

                SharedPreferences.Editor editor = sp.edit();

                for (Sites site : sites) {
                    // The key is the site's short text and the value a site id; -1 means no backup
                    // exists for that site.
                    int idSite = sp.getInt(site.getShortText(), -1);

                    if (idSite != -1) {
                        // The site loaded and updated is the one with the stored id, which can
                        // differ from the site of the current loop step.
                        Sites backupSite = DaoFactory.getInstance().getSitesDao().getById(idSite);
                        backupSite.setFavourite(1);
                        DaoFactory.getInstance().getSitesDao().update(backupSite);
                        service.sendFavoriteFromTask(backupSite.getIdSite(), true);
                        editor.remove(site.getShortText());
                    }

                }

                // All key removals are written in a single commit after the loop.
                editor.commit();
                // Reached only when nothing above threw; otherwise the flag stays set and the
                // restore runs again on the next resume.
                SPHelper.setCheckForFavorites(false);
            }
        }
    }
}
