/*
 * Builds a Rect from a view's top-left corner on the screen and its current width and height.
 */
package com.miletor.diagrafo.util;

import android.graphics.Rect;
import android.view.View;

public class ViewUtils {

	/**
	 * The view's rectangle in screen coordinates.
	 */
	public static Rect locateView(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Right and bottom are exclusive edges, as Rect uses them. A view that has not been laid
		// out has zero width and height, which gives an empty rectangle.
		return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
	}
}
