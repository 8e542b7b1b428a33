package com.miletor.share;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * context holds the target's package name and className its activity; together they build an
 * explicit intent.
 */
public class ShareIntentItem {
	public final String name;
	public final Drawable icon;
	public final String context;
	public final String className;
	public final String title;
	public final Uri url;

	public ShareIntentItem(String name, Drawable icon, String context, String className, String title, Uri url) {
		this.name = name;
		this.icon = icon;
		this.context = context;
		this.className = className;
		
		this.title = title;
		this.url = url;
	}
}
