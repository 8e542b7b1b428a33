/*
 * Takes raw touch events through onTouchEvent and turns moves made with several pointers into
 * begin, move and end callbacks. mFocus keeps the last average position and mFocusDelta the step
 * since it; the listener reads the step back through getFocusDelta during onMove. The first
 * multi-pointer move after any other event only records a position and asks onMoveBegin.
 */
package com.miletor.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Reports how the average position of two or more pointers moves, so they can pan. One pointer
 * is left alone: it draws and drags shapes. Whenever a pointer goes down or up the move ends, and
 * the next one starts from the new pointers' position, so the focus never jumps.
 */
public class MoveGestureDetector {

	public interface OnMoveGestureListener {
		boolean onMove(MoveGestureDetector detector);

		boolean onMoveBegin(MoveGestureDetector detector);

		void onMoveEnd(MoveGestureDetector detector);
	}

	private final OnMoveGestureListener mListener;
	/**
	 * Set from onMoveBegin's answer. A listener that returns false gets no moves, and begin is
	 * asked again on the next multi-pointer move.
	 */
	private boolean mInProgress = false;
	private final PointF mFocus = new PointF();
	private final PointF mFocusDelta = new PointF();

	public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Down, up and the pointer down and up actions all end a gesture in progress. The first
		// move after a pointer change therefore starts afresh instead of reporting a jump.
		if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
			if (mInProgress) {
				mInProgress = false;
				mListener.onMoveEnd(this);
			}
		} else if (event.getPointerCount() > 1) {
			// Averages over every pointer present; pointers at (100,400) and (200,400) give a
			// focus of (150,400).
			float x = 0, y = 0;
			int count = event.getPointerCount();
			for (int i = 0; i < count; i++) {
				x += event.getX(i);
				y += event.getY(i);
			}
			x /= count;
			y /= count;

			if (mInProgress) {
				mFocusDelta.set(x - mFocus.x, y - mFocus.y);
				mListener.onMove(this);
			} else {
				// The first move only records the focus, so it reports no delta.
				mInProgress = mListener.onMoveBegin(this);
			}
			// Stored after the delta is computed, so each delta is measured from the previous move
			// event.
			mFocus.set(x, y);
		}
		// Always consumes the event, including the single-pointer moves it ignores.
		return true;
	}

	/**
	 * How far the pointers' average position moved since the last move event.
	 */
	public PointF getFocusDelta() {
		return mFocusDelta;
	}
}
