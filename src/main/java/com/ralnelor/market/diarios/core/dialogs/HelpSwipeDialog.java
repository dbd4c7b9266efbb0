/*
 * Shows a help alert that the user can't cancel, with a title and message from resource ids, an OK
 * button and an inflated hint layout. While the dialog stays visible, a hand view in that layout
 * fades in, slides sideways and fades out over and over. OK passes the click to the caller's
 * optional listener and then dismisses. The dialog from show is kept in a field that both the
 * animation loop and dismiss read.
 */
package com.ralnelor.market.diarios.core.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ralnelor.market.diarios.core.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class HelpSwipeDialog {

	/**
	 * String resource ids passed to the builder for the title and the message.
	 */
	private final int title;
	private final int text;

	private Dialog dialog;

	public HelpSwipeDialog(int title, int text) {
		this.title = title;
		this.text = text;
	}

	public void show(Context context, ViewGroup root, final DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Back presses and outside touches can't close it, so only OK or dismiss() ends it.
		builder.setCancelable(false);
		builder.setMessage(this.text);
		builder.setTitle(this.title);
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	if (listener != null) {
            		listener.onClick(dialog, which);
            	}
            	
                // Dismisses even when no listener was given, and only after the listener returns.
                dialog.dismiss();
            }
        };
		builder.setPositiveButton(R.string.ok, clickListener);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// root only gives the layout parameters; the layout is not attached to it, so it can become
		// the dialog's view.
		View layout = inflater.inflate(R.layout.help_swipe_dialog, root, false);
		builder.setView(layout);

		this.dialog = builder.show();
		// Centers the text of a view with this id, if the dialog contains one.
		TextView view = (TextView) dialog.findViewById(R.id.message);
		if (view != null) {
			view.setGravity(Gravity.CENTER);
		}

		dialog.show();
		
		// An animation failure is only logged to Crashlytics, so the dialog still shows without
		// the hint.
		try {
			animateHandyGesture(layout, 0, 100);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	private void animateHandyGesture(View layout, float offsetStartX,
			float offsetEndX) {
		
		final View handy = layout.findViewById(R.id.hand);
		ViewHelper.setAlpha(handy, 0);

		// The width is read once, with integer division: a layout 301 px wide gives 150, so with
		// offsets 0 and 100 the hand moves from x 150 to x 250.
		final float showcaseX = layout.getWidth() / 2;

		ObjectAnimator alphaIn = ObjectAnimator.ofFloat(handy, "alpha", 0f, 1f)
				.setDuration(500);

		ObjectAnimator setUpX = ObjectAnimator
				.ofFloat(handy, "x", showcaseX + offsetStartX).setDuration(0);
		ObjectAnimator moveX = ObjectAnimator
				.ofFloat(handy, "x", showcaseX + offsetEndX).setDuration(1000);
		moveX.setStartDelay(1000);

		// With a single value, alpha animates from its current value down to 0.
		ObjectAnimator alphaOut = ObjectAnimator.ofFloat(handy, "alpha", 0f)
				.setDuration(500);
		alphaOut.setStartDelay(2500);

		final AnimatorSet set = new AnimatorSet();
		set.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Restarting on end loops the hint while the dialog shows; once it is dismissed the
				// current round is the last.
				if (dialog.isShowing()) {
					set.start();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		// Every before() hangs off the zero-length setUpX, so all three start together and their
		// delays make up one round: fade in 0–500 ms, move 1000–2000 ms, fade out 2500–3000 ms.
		set.play(setUpX).before(alphaIn).before(moveX).before(alphaOut);
		set.start();
	}

	/**
	 * Does nothing if show was never called.
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
