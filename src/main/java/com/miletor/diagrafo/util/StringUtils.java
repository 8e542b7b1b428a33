/*
 * Builds SpannableStrings in which '@' characters are drawn as drawable images; the text is given
 * directly or loaded from a string resource.
 */
package com.miletor.diagrafo.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;

public class StringUtils {
	public static SpannableString span(Context context, String text, int... drawableIds) {
		SpannableString spannableText = new SpannableString(text);

		if (drawableIds == null || drawableIds.length == 0) {
			return spannableText;
		}

		// each '@' in the text is replaced, in order, by the next drawable from the list
		int start = 0;
		// Ids beyond the number of '@' characters are ignored, and '@' characters beyond the ids
		// stay as plain text.
		for (int index = 0; index < drawableIds.length; index++) {
			int drawableId = drawableIds[index];
			int imageIndex = text.indexOf('@', start);
			if (imageIndex > -1) {
				ImageSpan imageSpan = new ImageSpan(context, drawableId);
				spannableText.setSpan(imageSpan, imageIndex,
						imageIndex + 1, 0);
                start = imageIndex + 1;
			}
		}
		return spannableText;
	}

	public static SpannableString span(Context context, int resId, int... drawableIds) {
		String text = context.getResources().getString(resId);
		return span(context, text, drawableIds);
	}
}
