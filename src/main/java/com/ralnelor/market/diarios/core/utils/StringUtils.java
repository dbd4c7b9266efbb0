/*
 * Makes part of a TextView's text tappable: it copies the text into a SpannableString, marks the
 * first match of the given substring with a ClickableSpan that forwards to a listener, and
 * switches the view to link movement.
 */
package com.ralnelor.market.diarios.core.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class StringUtils {

	/**
	 * Turns the first occurrence of clickableText in the view's text into a link that calls
	 * listener; the text is left as it is when it does not contain clickableText.
	 */
	public static void clickify(TextView view, String clickableText, final View.OnClickListener listener) {
		SpannableString text = new SpannableString(view.getText());
		int start = text.toString().indexOf(clickableText);
		if (start < 0) {
			return;
		}

		text.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				listener.onClick(widget);
			}
		}, start, start + clickableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(text);
		// Without LinkMovementMethod the view would not pass taps on to the span.
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
