/*
 * Shows a grid of the apps that accept an image/png share and launches the one tapped.
 * setShareIntents asks PackageManager for ACTION_SEND handlers, keeps one activity per package and
 * wraps each in a ShareIntentItem carrying the subject and the stream Uri. createTableRows lays
 * the items out two per TableRow, each with a click listener that sends an explicit intent.
 * Detaching from the window empties the grid and removes it from this layout.
 */
package com.miletor.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.miletor.diagrafo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareIntentsView extends LinearLayout {

	public static final String CONTENT_TYPE = "image/png";

	private TableLayout gridView;

	public ShareIntentsView(Context context) {
		super(context);
		initialize();
	}

	public ShareIntentsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	@SuppressLint("NewApi")
	public ShareIntentsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated views to this LinearLayout, so the grid
		// is looked up inside it.
		final View v = inflater.inflate(R.layout.view_share_intents, this);

		gridView = (TableLayout) v.findViewById(R.id.gridViewShareIntents);
	}

	public void setShareIntents(final Activity activity, final String title, final Uri uri) {
		// onDestroy took the grid out of this view; it comes back for the new rows.
		if (gridView.getParent() == null)
			addView(gridView);
		final HashMap<String, ResolveInfo> hashResInfos = new HashMap<String, ResolveInfo>();

		final PackageManager pm = getContext().getPackageManager();

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(CONTENT_TYPE);
		final List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

		for (final ResolveInfo resInfo : list) {
			// The first ResolveInfo for a package wins, so a package with several share activities
			// shows only one entry.
			if (!hashResInfos.containsKey(resInfo.activityInfo.packageName)) {
				hashResInfos.put(resInfo.activityInfo.packageName, resInfo);
			}
		}

		final ArrayList<ShareIntentItem> items = new ArrayList<ShareIntentItem>();

		// HashMap values come back in no fixed order, so the button order can differ between
		// calls.
		for (final ResolveInfo resInfo : hashResInfos.values()) {
			final String packageName = resInfo.activityInfo.packageName;
			final String className = resInfo.activityInfo.name;

			final CharSequence label = resInfo.loadLabel(pm);
			final Drawable icon = resInfo.loadIcon(pm);

			final ShareIntentItem item = new ShareIntentItem(label.toString(), icon, packageName, className, title, uri);
			items.add(item);
		}

		createTableRows(activity, items);
	}

	private void createTableRows(final Activity activity, ArrayList<ShareIntentItem> items) {
		// Pixel sizes are truncated to whole pixels. At density 1.5, dp32 is 48 and dp5 is 7 (7.5
		// truncated), so the side padding is 21 and the bottom padding 35.
		final int dp32 = (int) (32 * getContext().getResources().getDisplayMetrics().density);
		final int dp5 = (int) (5 * getContext().getResources().getDisplayMetrics().density);

		TableRow tr = null;
		int i = 0;
		for (final ShareIntentItem item : items) {

			if (tr == null) {
				tr = new TableRow(getContext());
			}

			final TextView view = new TextView(getContext());
			view.setGravity(Gravity.CENTER);

			item.icon.setBounds(0, 0, dp32, dp32);
			view.setCompoundDrawables(null, item.icon, null, null);
			// setWidth takes raw pixels, so this width is not scaled by screen density.
			view.setWidth(400);
			view.setCompoundDrawablePadding(dp5);

			view.setText(item.name);
			view.setPadding(dp5 * 3, 0, dp5 * 3, dp5 * 5);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {

					final Intent intent = new Intent(Intent.ACTION_SEND);

					intent.setType(CONTENT_TYPE);
					intent.putExtra(Intent.EXTRA_SUBJECT, item.title);
					intent.putExtra(Intent.EXTRA_STREAM, item.url);
					// setClassName makes the intent explicit, so the system starts that activity
					// directly without showing a chooser.
					intent.setClassName(item.packageName, item.className);

					activity.startActivity(intent);
				}
			});

			tr.addView(view);

			i++;
			// After the second item the row goes into the grid, and a fresh row starts with the
			// next item.
			if (i >= 2) {
				gridView.addView(tr);
				i = 0;
				tr = null;
			}
		}

		// a half-filled last row still has to be shown
		if (tr != null) {
			gridView.addView(tr);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		onDestroy();
		super.onDetachedFromWindow();
	}

	public void onDestroy() {
		gridView.removeAllViews();
		// Rows are cleared only here, so calling setShareIntents twice without onDestroy in
		// between appends a second set of buttons.
		removeAllViewsInLayout();
	}
}
