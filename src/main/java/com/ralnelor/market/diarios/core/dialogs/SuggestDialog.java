/*
 * Shows a cancelable dialog where the user enters a site name and URL to suggest. Pressing the
 * positive button checks the input; if it is valid, the site is sent through ServiceManager, a
 * short confirmation appears and the dialog closes. If it is invalid, an error message appears and
 * the dialog stays open. The button is rewired after show so that it does not dismiss by itself.
 */
package com.ralnelor.market.diarios.core.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.MessageBox;

public class SuggestDialog {

	private Dialog dialog;

	public void show(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setTitle(R.string.suggest_suggest);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.suggest_dialog, null);
		
		builder.setView(layout);		
		final EditText name = (EditText) layout.findViewById(R.id.suggest_name);
		final EditText url = (EditText) layout.findViewById(R.id.suggest_url);
		
		// Dismisses only after validData passes, so the user can fix the input in place.
		final DialogInterface.OnClickListener suggestListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	if (validData(context, name.getText().toString(), url.getText().toString())) {
            		String safeUrl = "http://" + url.getText().toString().replace("http://", "");
            		new ServiceManager(context).suggestSite(name.getText().toString(), safeUrl);
            		
            		MessageBox.shortTimeShow(context, context.getString(R.string.suggest_send));
                    dialog.dismiss();
            	}
            }
        };
		builder.setPositiveButton(R.string.suggest, suggestListener);

		// The positive button exists only once the dialog is shown, so the handler below must be
		// set after this call.
		this.dialog = builder.show();
		// The button's own handler would always dismiss; this one keeps the dialog open on invalid
		// input.
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				suggestListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});
		TextView view = (TextView) dialog.findViewById(R.id.message);
		if (view != null) {
			view.setGravity(Gravity.CENTER);
		}

		dialog.show();
	}
	
	private boolean validData(Context context, String name, String url) {
		boolean valid = false;
		
		if (name.length() == 0) {
			MessageBox.showLongTime(context, context.getString(R.string.suggest_invalid_data));
    		
        } else { 
        	String safeUrl = "http://" + url.replace("http://", "");
        	if (!Patterns.WEB_URL.matcher(safeUrl).matches()) {
        		MessageBox.showLongTime(context, context.getString(R.string.suggest_invalid_url));
        		
        	} else {
        		valid = true;
        	}
        }
	
		return valid;
	}
}
