/*
 * The listener is set on a ListView as its touch listener, and makeScrollListener's result as its
 * scroll listener. onTouch records the row under ACTION_DOWN and drags it sideways on ACTION_MOVE.
 * On ACTION_UP or ACTION_CANCEL it either dismisses the row or snaps it back. downView, downX,
 * downPosition, swiping and velocityTracker last for one gesture and are reset at its end.
 * dismissedViews, dismissedPositions and runningDismissals are shared by all slide-out animations
 * still running.
 */
package com.ralnelor.market.diarios.controls.swipelistview;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets a row of a ListView be swiped away sideways: past half the row width, or with a fling, the
 * row slides out and fades; when every running dismissal has finished, the callback gets their
 * positions, highest first, and the rows are restored for reuse.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	private final ListView listView;
	private final OnDismissCallback callback;
	private final int slop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private final long animationTime;

	private final List<View> dismissedViews = new ArrayList<View>();
	private final List<Integer> dismissedPositions = new ArrayList<Integer>();
	/**
	 * Number of slide-out animations not yet ended; the callback fires only when this falls back
	 * to zero, so rows swiped in quick succession are reported in one call.
	 */
	private int runningDismissals;

	/**
	 * Set by the scroll listener; while true, ACTION_DOWN starts no gesture and ACTION_MOVE drags
	 * nothing.
	 */
	private boolean paused;
	private boolean swiping;
	private float downX;
	private int downPosition;
	private View downView;
	/**
	 * Non-null only between an ACTION_DOWN that landed on a row while not paused and the matching
	 * up or cancel; the other cases test it to know whether a gesture is being tracked.
	 */
	private VelocityTracker velocityTracker;

	public interface OnDismissCallback {
		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback) {
		ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
		this.slop = configuration.getScaledTouchSlop();
		// A fling needs sixteen times the platform's minimum fling speed; slower releases need the
		// half-width drag instead.
		this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
		this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		this.animationTime = listView.getResources().getInteger(android.R.integer.config_shortAnimTime);
		this.listView = listView;
		this.callback = callback;
	}

	/**
	 * Swipes are ignored while the list is being scrolled by touch.
	 */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger-driven scroll pauses swiping; when the list flings or goes idle,
				// this sets paused back to false.
				paused = scrollState == SCROLL_STATE_TOUCH_SCROLL;
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// INVALID_POSITION when the touch falls outside any row, for example below the last
			// item.
			downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
			if (!paused && downPosition != ListView.INVALID_POSITION) {
				// Child indexes count from the first visible row: position 12 with first visible
				// position 10 is child 2.
				downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
				downX = event.getX();
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);
			}
			// Returning false lets the list still see the down event, so taps and scrolling keep
			// working until a swipe is recognised.
			return false;

		case MotionEvent.ACTION_MOVE:
			// No tracker means the gesture did not start on a row, or it started while paused.
			if (velocityTracker == null || paused) {
				break;
			}
			velocityTracker.addMovement(event);
			float deltaX = event.getX() - downX;
			// A horizontal move larger than the touch slop turns the gesture into a swipe; smaller
			// moves are left to the list.
			if (!swiping && Math.abs(deltaX) > slop) {
				swiping = true;
				listView.requestDisallowInterceptTouchEvent(true);
				// The list stops its own handling of this gesture (pressed row, scrolling).
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				listView.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				ViewHelper.setTranslationX(downView, deltaX);
				// The row fades as it moves. With a width of 400 and deltaX of 100, alpha is 1 -
				// 200/400 = 0.5. At a drag of half the width or more, alpha is 0, and the clamp
				// keeps it within 0 to 1.
				ViewHelper.setAlpha(downView, Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / listView.getWidth())));
				// Consuming the move keeps the list from scrolling while the row follows the
				// finger.
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (velocityTracker == null) {
				break;
			}
			float delta = event.getX() - downX;
			velocityTracker.addMovement(event);
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			float speed = Math.abs(velocityX);
			// A fling counts only if its speed is within the platform range, it is more horizontal
			// than vertical, and it goes in the same direction as the drag, so flicking back
			// toward the start does not dismiss.
			boolean fling = speed >= minFlingVelocity && speed <= maxFlingVelocity
					&& Math.abs(velocityTracker.getYVelocity()) < speed && (velocityX > 0) == (delta > 0);
			boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
			// Only a real ACTION_UP can dismiss; a cancelled swipe always snaps back. With a width
			// of 400, a drag beyond 200 dismisses even without a fling.
			if (swiping && up && (Math.abs(delta) > listView.getWidth() / 2 || fling)) {
				dismiss(downView, downPosition, delta > 0);
			} else if (swiping) {
				// The animator for this view is the same one dismiss would set a listener on, so
				// setting a null listener keeps the snap-back from being counted as a dismissal.
				ViewPropertyAnimator.animate(downView).translationX(0).alpha(1).setDuration(animationTime).setListener(null);
			}
			// Reset for every tracked gesture, swiped or not, so the next ACTION_DOWN starts
			// clean.
			velocityTracker.recycle();
			velocityTracker = null;
			downView = null;
			swiping = false;
			break;
		}
		return false;
	}

	private void dismiss(final View view, final int position, boolean toRight) {
		// Counted before the animation starts, so a dismissal that ends earlier does not see zero
		// and report too soon.
		runningDismissals++;
		ViewPropertyAnimator.animate(view).translationX(toRight ? listView.getWidth() : -listView.getWidth()).alpha(0)
				.setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						dismissedViews.add(view);
						dismissedPositions.add(position);
						// The last animation to end reports every position collected so far, not
						// just its own.
						if (--runningDismissals == 0) {
							reportDismissed();
						}
					}
				});
	}

	private void reportDismissed() {
		// Highest first, so the callback can remove items one by one without shifting the
		// positions still to come: [3, 7] becomes [7, 3].
		Collections.sort(dismissedPositions, Collections.reverseOrder());
		int[] positions = new int[dismissedPositions.size()];
		for (int i = 0; i < positions.length; i++) {
			positions[i] = dismissedPositions.get(i);
		}
		callback.onDismiss(listView, positions);

		// The rows are recycled by the list, so they are put back in place.
		for (View view : dismissedViews) {
			ViewHelper.setAlpha(view, 1f);
			ViewHelper.setTranslationX(view, 0);
		}
		dismissedViews.clear();
		dismissedPositions.clear();
	}
}
