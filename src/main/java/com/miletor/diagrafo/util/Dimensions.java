/*
 * Converts dp to pixels by screen density, rounding half up, e.g. 32 dp at density 1.5 gives 48.
 */
package com.miletor.diagrafo.util;

import android.content.res.Resources;

public class Dimensions {

	public static int dp2px(Resources res, float dp){
		final float scale = res.getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
