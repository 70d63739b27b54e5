/*
 * Fling listener for ShowImageActivity that turns a finger moving left into the next photo and one
 * moving right into the previous photo, reporting the fling as consumed.
 */
package com.veltavia.taxigo.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.veltavia.taxigo.ShowImageActivity;

/**
 * Turns horizontal flings on the note image viewer into next (leftward) and previous (rightward).
 */
public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
	private ShowImageActivity mActivity;

	public MyGestureListener(ShowImageActivity activity) {
		mActivity = activity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A missing start event, or a fling whose vertical speed equals or exceeds its horizontal
		// speed, is passed on unhandled.
		if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
			return false;
		}
		if (e2.getX() < e1.getX()) {
			mActivity.showNextPhoto();
		} else {
			mActivity.showPreviousPhoto();
		}
		return true;
	}
}
