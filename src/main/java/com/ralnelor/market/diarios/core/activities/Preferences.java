/*
 * On launch, the activity puts a SettingsFragment into its content area, and the fragment loads
 * R.xml.preferences.
 */
package com.ralnelor.market.diarios.core.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.ralnelor.market.diarios.core.R;

/**
 * Settings screen from Honeycomb on; the preferences are kept in the default SharedPreferences.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Preferences extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation, the fragment manager restores the existing fragment; replacing it
		// again would build a second one.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new SettingsFragment()).commit();
		}
	}

	public static class SettingsFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
		}
	}
}
