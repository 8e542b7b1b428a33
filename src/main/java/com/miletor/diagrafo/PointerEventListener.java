/*
 * Callbacks for touches and single taps, each given the motion event plus x and y values.
 */
package com.miletor.diagrafo;

import android.view.MotionEvent;

public interface PointerEventListener {

	boolean onTouchEvent(MotionEvent motionEvent, float x, float y);
	boolean onSingleTap(MotionEvent motionEvent, float x, float y);
}
