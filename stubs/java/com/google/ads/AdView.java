package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the old AdMob SDK, which is not served: a plain grey banner with the word "Ad";
 * loading an ad and destroying the view do nothing.
 */
public class AdView extends TextView {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.heightDp,
				activity.getResources().getDisplayMetrics()));
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
