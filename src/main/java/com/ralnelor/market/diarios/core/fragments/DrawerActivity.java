/*
 * An abstract base activity that, on creation, sets the browser_fragment layout, turns on the
 * support action bar's up arrow and home button, and clears its title, so subclasses get this
 * setup.
 */
package com.ralnelor.market.diarios.core.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.AdapterView;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.utils.CompatUtils;

public abstract class DrawerActivity extends ActionBarActivity {	
	
	// Navigation drawer item selected.
	protected int mSelectedPosition = AdapterView.INVALID_POSITION;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.browser_fragment);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		CompatUtils.setActionBarHomeButtonEnabled(this, true);
		
		getSupportActionBar().setTitle("");
	}

}
