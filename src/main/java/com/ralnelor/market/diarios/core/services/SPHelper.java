/*
 * Static wrapper over the default SharedPreferences. Every method uses the preferences set by
 * init, so init must run first, as DiariosApplication.onCreate does. Setters write with commit,
 * which writes synchronously before returning.
 */
package com.ralnelor.market.diarios.core.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * App state kept in the default SharedPreferences, the same file the settings screen writes.
 */
public class SPHelper {

	private static final String SHOW_ADS = "show_ads";
	private static final String SHOW_HELP = "show_help";
	private static final String REMOVE_HELP = "remove_help";
	private static final String CHECK_FOR_FAVORITES = "check_for_favorites";
	private static final String SORT_PREFERENCE = "sort_preference";
	private static final String COME_FROM_SETTINGS = "come_from_settings";
	private static final String USER_ID = "user_id";
	private static final String GCM_REGISTRATION_ID = "gcm_registration_id";
	private static final String LAST_CACHE_CLEAR = "last_cache_clear";

	/**
	 * SortFavoritesDialog treats any value other than 1 and 2 as country and region.
	 */
	private static final int SORT_BY_COUNTRY_AND_REGION = 3;
	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	private static final long CACHE_PERIOD_MILLIS = 24 * 60 * 60 * 1000L;

	private static SharedPreferences preferences;

	public static void init(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static SharedPreferences getSharedPreferencies() {
		return preferences;
	}

	public static boolean showAds() {
		return preferences.getBoolean(SHOW_ADS, true);
	}

	public static void setShowAds(boolean value) {
		preferences.edit().putBoolean(SHOW_ADS, value).commit();
	}

	public static boolean showHelp() {
		return preferences.getBoolean(SHOW_HELP, true);
	}

	public static void setShowHelp(boolean value) {
		preferences.edit().putBoolean(SHOW_HELP, value).commit();
	}

	public static boolean removeHelp() {
		return preferences.getBoolean(REMOVE_HELP, false);
	}

	public static void setRemoveHelp(boolean value) {
		preferences.edit().putBoolean(REMOVE_HELP, value).commit();
	}

	public static boolean checkForFavorites() {
		return preferences.getBoolean(CHECK_FOR_FAVORITES, true);
	}

	public static void setCheckForFavorites(boolean value) {
		preferences.edit().putBoolean(CHECK_FOR_FAVORITES, value).commit();
	}

	public static int getSortPreference() {
		// With no stored value, favourites are sorted by country and region.
		return preferences.getInt(SORT_PREFERENCE, SORT_BY_COUNTRY_AND_REGION);
	}

	public static void setSortPreference(int value) {
		preferences.edit().putInt(SORT_PREFERENCE, value).commit();
	}

	public static boolean comeFromSettings() {
		return preferences.getBoolean(COME_FROM_SETTINGS, false);
	}

	public static void setComeFromSettings(boolean value) {
		preferences.edit().putBoolean(COME_FROM_SETTINGS, value).commit();
	}

	public static int getUserId() {
		// 0 until the service has given an id; register sends whatever is stored here.
		return preferences.getInt(USER_ID, 0);
	}

	public static void setUserId(int value) {
		preferences.edit().putInt(USER_ID, value).commit();
	}

	public static String getGcmRegistrationId() {
		// Empty until a push registration has been saved.
		return preferences.getString(GCM_REGISTRATION_ID, "");
	}

	public static void setGcmRegistrationId(String value) {
		preferences.edit().putString(GCM_REGISTRATION_ID, value).commit();
	}

	/**
	 * True once the cache period has passed since the last update, and when there was none.
	 */
	public static boolean isTimeToClearCache() {
		// With no stored time, the default 0 makes the difference equal to the current time, so
		// the first check is always true.
		return System.currentTimeMillis() - preferences.getLong(LAST_CACHE_CLEAR, 0) >= CACHE_PERIOD_MILLIS;
	}

	public static void updateTimeToClearCache() {
		// Stores the current time; isTimeToClearCache then stays false for CACHE_PERIOD_MILLIS.
		preferences.edit().putLong(LAST_CACHE_CLEAR, System.currentTimeMillis()).commit();
	}
}
