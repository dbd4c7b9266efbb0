/*
 * Opens a mail to the address in ralnelor_contact_mail, either empty or with a registration id as
 * its body text.
 */
package com.ralnelor.market.diarios.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ralnelor.market.diarios.core.R;

public class ShareUtils {

	public static void gotoContactMail(Activity activity) {
		activity.startActivity(contactMail(activity));
	}

	public static void sendMail(Activity activity, String registrationId) {
		Intent intent = contactMail(activity);
		intent.putExtra(Intent.EXTRA_TEXT, registrationId);
		activity.startActivity(intent);
	}

	/**
	 * ACTION_SENDTO with a mailto: URI addresses the mail to that contact; both public methods
	 * build on this intent.
	 */
	private static Intent contactMail(Activity activity) {
		return new Intent(Intent.ACTION_SENDTO,
				Uri.parse("mailto:" + activity.getString(R.string.ralnelor_contact_mail)));
	}
}
