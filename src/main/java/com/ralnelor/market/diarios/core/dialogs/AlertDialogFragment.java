/*
 * A DialogFragment base whose onCreateDialog override returns null, plus an empty builder hook
 * that subclasses may override.
 */
package com.ralnelor.market.diarios.core.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class AlertDialogFragment extends DialogFragment {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    return null;	    
	}
	
	protected void onCreateDialog(AlertDialog.Builder builder) {
	}
	
	
}
