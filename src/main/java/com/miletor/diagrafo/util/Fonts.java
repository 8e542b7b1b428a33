/*
 * Loads one typeface from the app's assets and keeps it for the rest of the process, handing the
 * same object to every caller.
 */
package com.miletor.diagrafo.util;

import android.content.Context;
import android.graphics.Typeface;

public class Fonts {
	private static final String HAND_WRITTEN = "fonts/Humor-Sans.ttf";

	private static Typeface handWritten;

	/**
	 * Loaded from the assets on the first call and shared after that, since every list row asks
	 * for it.
	 */
	public static Typeface getHandWrittenTypeface(Context context) {
		if (handWritten == null) {
			// Only the context's assets are read, so any context of the app gives the same
			// typeface.
			handWritten = Typeface.createFromAsset(context.getAssets(), HAND_WRITTEN);
		}
		return handWritten;
	}
}
