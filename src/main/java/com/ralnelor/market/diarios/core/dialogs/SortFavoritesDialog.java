/*
 * Shows a cancelable dialog of sort options for favourites, with the radio button for the stored
 * sort preference checked. On OK the checked button's tag is parsed into a preference number,
 * saved through SPHelper and passed to the listener in place of the button index. The dialog is
 * then dismissed.
 */
package com.ralnelor.market.diarios.core.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.services.SPHelper;

public class SortFavoritesDialog {

	private Dialog dialog;

	public void show(Context context, final DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setTitle(R.string.sort_by_title);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.sort_favorites_dialog, null);
		
		builder.setView(layout);

		final RadioGroup group = (RadioGroup) layout.findViewById(R.id.sort_group);
		RadioButton btn = null;
		
		// 1 checks sort by name, 2 sort by country, and any other value sort by country and
		// region.
		int sortPreference = SPHelper.getSortPreference();
		if (sortPreference == 1) {
			btn = (RadioButton) group.findViewById(R.id.sort_by_name);
		} else if (sortPreference == 2) {
			btn = (RadioButton) group.findViewById(R.id.sort_by_country);			
		} else {
			btn = (RadioButton) group.findViewById(R.id.sort_by_country_region);
		}
		
		btn.setChecked(true);
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
            	// The checked id can differ from the initial one if the user picked another
            	// option.
            	RadioButton btn = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
            	
            	// The preference is saved only when a listener is supplied.
            	if (listener != null) {
            		// Each radio button's tag is a String holding its preference number, for
            		// example "2" becomes 2.
            		int preference = Integer.valueOf((String) btn.getTag());
            		SPHelper.setSortPreference(preference);
            		
            		listener.onClick(dialog, preference);
            	}
            	
                dialog.dismiss();
            }
        });

		this.dialog = builder.show();
		TextView view = (TextView) dialog.findViewById(R.id.message);
		if (view != null) {
			view.setGravity(Gravity.CENTER);
		}

		dialog.show();
	}
}
