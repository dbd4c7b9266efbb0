/*
 * Older settings screen that loads R.xml.preferences straight into a PreferenceActivity, without
 * fragments.
 */
package com.ralnelor.market.diarios.core.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ralnelor.market.diarios.core.R;

/**
 * Settings screen before Honeycomb; the preferences are kept in the default SharedPreferences.
 */
public class PreferencesActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity-level addPreferencesFromResource is deprecated, which is what the
		// suppression on onCreate covers.
		addPreferencesFromResource(R.xml.preferences);
	}
}
