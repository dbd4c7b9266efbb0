package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics, which is not served: logs and exceptions go to android.util.Log only.
 */
public class Crashlytics {

	private static final String TAG = "Crashlytics";

	public static void log(int priority, String tag, String msg) {
		Log.println(priority, tag, msg);
	}

	public static void logException(Throwable throwable) {
		Log.e(TAG, "logException", throwable);
	}
}
