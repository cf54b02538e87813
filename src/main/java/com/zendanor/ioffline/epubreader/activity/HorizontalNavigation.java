/*
 * Turns gestures on the reader's page into navigation. A horizontal fling that travels over 100 px
 * and moves faster than 100 px/s turns the page: leftward goes to the next page, rightward to the
 * previous one. A confirmed single tap shows or hides the reader's action bar. Vertical flings and
 * the other gestures turn no page.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class HorizontalNavigation implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {

	protected View onTouchView;
	private EPUBReader reader;

	/**
	 * Distances are in pixels and velocities in pixels per second, as GestureDetector reports
	 * them.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;

	public HorizontalNavigation(EPUBReader reader) {
		this.reader = reader;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Horizontal checks run first, so a diagonal fling that passes both the horizontal and
		// vertical tests turns a page.
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			reader.mWebViewFragment.nextPage();
			return true;

		} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			reader.mWebViewFragment.previousPage();
			return true;
		} else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
			return true;
		} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
		}
		// Every fling is reported as handled, even one that meets no threshold.
		return true;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		final int FLING_MIN_DISTANCE = 20;
		int getDiffX = (int) (e1.getX() - e2.getX());
		int getDiffY = (int) (e2.getX() - e1.getX());
		if (getDiffX > FLING_MIN_DISTANCE) {
			return false;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Single taps are acted on only once confirmed, so the first tap of a double tap does not
		// toggle the action bar.
		reader.showOrHideActionBarWithActionMode();
		return true;
	}

}
