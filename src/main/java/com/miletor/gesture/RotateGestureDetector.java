/*
 * Watches the angle of the vector from pointer 0 to pointer 1 in each move made with several
 * pointers. It tells the listener when a rotation begins, when that angle changes, and when any
 * other action ends it. Only the last angle is kept, in mAngle.
 */
package com.miletor.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the angle of the line through the first two pointers and reports each turn of it.
 * Like MoveGestureDetector, a gesture ends whenever a pointer goes down or up.
 */
public class RotateGestureDetector {

	public interface OnRotateGestureListener {
		boolean onRotate(RotateGestureDetector detector);

		boolean onRotateBegin(RotateGestureDetector detector);

		void onRotateEnd(RotateGestureDetector detector);
	}

	/**
	 * Accepts every rotation begin and otherwise does nothing; subclasses override only the
	 * callbacks they need.
	 */
	public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
		@Override
		public boolean onRotate(RotateGestureDetector detector) {
			return false;
		}

		@Override
		public boolean onRotateBegin(RotateGestureDetector detector) {
			return true;
		}

		@Override
		public void onRotateEnd(RotateGestureDetector detector) {
		}
	}

	private final OnRotateGestureListener mListener;
	private boolean mInProgress = false;
	/**
	 * Radians from atan2, from -π to π.
	 */
	private double mAngle;

	public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
			if (mInProgress) {
				mInProgress = false;
				mListener.onRotateEnd(this);
			}
		} else if (event.getPointerCount() > 1) {
			// Only the first two pointers count, whatever others are down. Pointer 0 at (0,0) and
			// pointer 1 at (0,10) give atan2(10, 0) = π/2.
			double angle = Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
			if (!mInProgress) {
				mInProgress = mListener.onRotateBegin(this);
			} else if (angle != mAngle) {
				mListener.onRotate(this);
			}
			// Recorded on the begin event too, so the first onRotate compares with the position at
			// which the gesture began.
			mAngle = angle;
		}
		return true;
	}
}
