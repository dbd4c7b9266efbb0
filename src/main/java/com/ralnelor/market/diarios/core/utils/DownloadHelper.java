/*
 * execute downloads a URL, using the system DownloadManager when CompatUtils reports it available,
 * and otherwise hands the URL to a viewing app.
 */
package com.ralnelor.market.diarios.core.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

public class DownloadHelper {

	/**
	 * Downloads url through the system's DownloadManager into the public Downloads folder, or,
	 * without one, hands the URL to an app that can view it. Failures (a URL the DownloadManager
	 * refuses, no app for the URL) are thrown to the caller.
	 */
	public void execute(Activity activity, String url) {
		Uri uri = Uri.parse(url);

		if (CompatUtils.isDownloadManagerAvailable(activity)) {
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
					URLUtil.guessFileName(url, null, null));
			DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			manager.enqueue(request);
		} else {
			// Throws ActivityNotFoundException when no app can handle the URL.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}
}
