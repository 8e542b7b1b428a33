package com.miletor.share;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * packageName and className name the target's activity; together they build an
 * explicit intent.
 */
public class ShareIntentItem {
	public final String name;
	public final Drawable icon;
	public final String packageName;
	public final String className;
	public final String title;
	public final Uri url;

	public ShareIntentItem(String name, Drawable icon, String packageName, String className, String title, Uri url) {
		this.name = name;
		this.icon = icon;
		this.packageName = packageName;
		this.className = className;
		
		this.title = title;
		this.url = url;
	}
}
