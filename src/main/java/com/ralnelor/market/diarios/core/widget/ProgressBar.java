/*
 * Subclass that adds nothing; its two-argument constructor lets layout inflation create it from
 * XML.
 */
package com.ralnelor.market.diarios.core.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page-load bar of browser_fragment.
 */
public class ProgressBar extends android.widget.ProgressBar {

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
