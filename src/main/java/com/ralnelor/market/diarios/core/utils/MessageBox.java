/*
 * Shorthands for toasts and simple alert dialogs, with button texts taken from app resources.
 */
package com.ralnelor.market.diarios.core.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.ralnelor.market.diarios.core.R;

public class MessageBox {

	public static void showLongTime(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void shortTimeShow(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showYesNo(Context context, int title, int message, DialogInterface.OnClickListener onYes) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.yes, onYes)
				.setNegativeButton(R.string.no, null)
				.show();
	}

	public static Dialog show(Context context, int title, int message, DialogInterface.OnClickListener listener, boolean cancelable) {
		// The shown dialog is returned so the caller can dismiss it; when cancelable is false,
		// Back does not close it.
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(R.string.ok, listener)
				.show();
	}
}
