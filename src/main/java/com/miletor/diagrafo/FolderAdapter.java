/*
 * Binds a list of Folder objects to folder_item rows. Each row shows the folder's name in a
 * handwritten typeface, a diagram count, a last-changed time and up to four preview image pairs.
 * setData fills the adapter from a caller's list and keeps that list, so delete can drop a folder
 * from it too. Each row's menu button carries its Folder in its tag. The shared click listener
 * reads that tag and opens a popup whose rename and delete items run dialogs, change the file
 * through FolderSerializer, then update the list and redraw.
 */
package com.miletor.diagrafo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.miletor.diagrafo.util.DateUtils;
import com.miletor.diagrafo.util.Fonts;
import com.miletor.diagrafo.util.Log;
import com.miletor.diagram.Folder;
import com.miletor.diagram.FolderSerializer;

import java.io.File;
import java.util.Date;
import java.util.List;

public class FolderAdapter extends ArrayAdapter<Folder> {

	/**
	 * Context for the toasts and dialogs started from the row menus.
	 */
	private Activity mActivity;
    private Resources mRes;
	private final LayoutInflater mInflater;
    /**
     * The list last passed to setData, held as the same object rather than a copy; delete removes
     * from it as well as from the adapter's own items.
     */
    private List<Folder> mFolders;

    /**
     * Caches one row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        public TextView name;
        public TextView count;
        public TextView changed;
        public Button menu;
        /**
         * Four preview pairs, one eb and one ef image each; getView shows as many pairs as the
         * diagram count allows.
         */
        public ImageView eb1, eb2, eb3, eb4;
        public ImageView ef1, ef2, ef3, ef4; 
    }
    
	public FolderAdapter(Activity activity) {
		// Rows come from folder_item, inflated in getView, not from the layout passed here.
		super(activity, android.R.layout.simple_list_item_2);
		this.mActivity = activity;
		this.mRes = activity.getResources();
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces all items: clear empties the adapter first, so calling it again with the same list
	 * adds no duplicates. A null list leaves the adapter empty.
	 */
	public void setData(List<Folder> folders) {
		clear();
		mFolders = folders;
		if (mFolders != null) {
			addAll(mFolders);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;

		// Only a freshly inflated row gets a holder and the menu listener; a recycled convertView
		// already carries both in its tag.
		if (convertView == null) {
            view = mInflater.inflate(R.layout.folder_item, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.count = (TextView) view.findViewById(R.id.count);
            holder.changed = (TextView) view.findViewById(R.id.changed);
            holder.menu = (Button) view.findViewById(R.id.menu);
            holder.menu.setOnClickListener(mOnMenuHandler);
            holder.eb1 = (ImageView) view.findViewById(R.id.eb1);
            holder.ef1 = (ImageView) view.findViewById(R.id.ef1);
            holder.eb2 = (ImageView) view.findViewById(R.id.eb2);
            holder.ef2 = (ImageView) view.findViewById(R.id.ef2);
            holder.eb3 = (ImageView) view.findViewById(R.id.eb3);
            holder.ef3 = (ImageView) view.findViewById(R.id.ef3);
            holder.eb4 = (ImageView) view.findViewById(R.id.eb4);
            holder.ef4 = (ImageView) view.findViewById(R.id.ef4);
            view.setTag(holder);
		}
		else {
			view = convertView;
		}

		Folder folder = getItem(position);
		String name = folder.getName();

		ViewHolder holder = (ViewHolder) view.getTag();
		holder.name.setTypeface(Fonts.getHandWrittenTypeface(getContext()));
		holder.name.setText(name);
		
		int count = folder.getDiagramsCount();
		String countText;
		// Three wordings: below one uses folder_count_none, exactly one uses folder_count_one, and
		// any larger count is formatted in, e.g. 7 into folder_count_more.
		if (count < 1) {
			countText = mRes.getString(R.string.folder_count_none);
		}
		else if (count == 1) {
			countText = mRes.getString(R.string.folder_count_one);
		}
		else {
            String format = mRes.getString(R.string.folder_count_more);
            countText = String.format(format, count);
		}
		holder.count.setText(countText);
		
		Date today = new Date();
		Date changed = folder.getLastModified();
		// The day distance picks the wording: 0 gives the today text with only the time, 1 gives
		// the yesterday text with the time, and any other value gives date and time.
		int days = DateUtils.daysBetween(today, changed);
		
		String changedText;
		if (days == 0) {
			String format = mRes.getString(R.string.folder_changed_today);
			changedText = String.format(format, DateUtils.formatTime(changed));
		}
		else if (days == 1) {
			String format = mRes.getString(R.string.folder_changed_yesterday);
			changedText = String.format(format, DateUtils.formatTime(changed));
		}
		else {
			String format = mRes.getString(R.string.folder_changed);
			changedText = String.format(format, DateUtils.formatDate(changed), DateUtils.formatTime(changed));
		}
		holder.changed.setText(changedText);
		
		/* menu */
		holder.menu.setTag(folder);
		
		/* preview */
		if (count == 0 || count == 1) {
			// Visible pairs are one fewer than the count, capped at four: 0 or 1 shows none, 2
			// shows pair one, 5 or more shows all four. Every branch sets all eight views, because
			// a recycled row may still hold another folder's visibility.
			holder.eb1.setVisibility(View.GONE);
			holder.ef1.setVisibility(View.GONE);
			holder.eb2.setVisibility(View.GONE);
			holder.ef2.setVisibility(View.GONE);
			holder.eb3.setVisibility(View.GONE);
			holder.ef3.setVisibility(View.GONE);
			holder.eb4.setVisibility(View.GONE);
			holder.ef4.setVisibility(View.GONE);
		}
		else if (count == 2) {
			holder.eb1.setVisibility(View.VISIBLE);
			holder.ef1.setVisibility(View.VISIBLE);
			holder.eb2.setVisibility(View.GONE);
			holder.ef2.setVisibility(View.GONE);
			holder.eb3.setVisibility(View.GONE);
			holder.ef3.setVisibility(View.GONE);
			holder.eb4.setVisibility(View.GONE);
			holder.ef4.setVisibility(View.GONE);
		}
		else if (count == 3) {
			holder.eb1.setVisibility(View.VISIBLE);
			holder.ef1.setVisibility(View.VISIBLE);
			holder.eb2.setVisibility(View.VISIBLE);
			holder.ef2.setVisibility(View.VISIBLE);
			holder.eb3.setVisibility(View.GONE);
			holder.ef3.setVisibility(View.GONE);
			holder.eb4.setVisibility(View.GONE);
			holder.ef4.setVisibility(View.GONE);
		}
		else if (count == 4) {
			holder.eb1.setVisibility(View.VISIBLE);
			holder.ef1.setVisibility(View.VISIBLE);
			holder.eb2.setVisibility(View.VISIBLE);
			holder.ef2.setVisibility(View.VISIBLE);
			holder.eb3.setVisibility(View.VISIBLE);
			holder.ef3.setVisibility(View.VISIBLE);
			holder.eb4.setVisibility(View.GONE);
			holder.ef4.setVisibility(View.GONE);
		}
		else {
			holder.eb1.setVisibility(View.VISIBLE);
			holder.ef1.setVisibility(View.VISIBLE);
			holder.eb2.setVisibility(View.VISIBLE);
			holder.ef2.setVisibility(View.VISIBLE);
			holder.eb3.setVisibility(View.VISIBLE);
			holder.ef3.setVisibility(View.VISIBLE);
			holder.eb4.setVisibility(View.VISIBLE);
			holder.ef4.setVisibility(View.VISIBLE);
		}
		
		return view;
	}

	/**
	 * One listener shared by every row's menu button.
	 */
	private final View.OnClickListener mOnMenuHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the Folder bound in getView and is reset on every bind, so a recycled
			// row's button points at its current folder.
			if (v.getTag() instanceof Folder) {
				final Folder folder = (Folder) v.getTag();
				PopupMenu popup = new PopupMenu(getContext(), v);
	            MenuInflater inflater = popup.getMenuInflater();
	            inflater.inflate(R.menu.popup_folder, popup.getMenu());
	            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	                @Override
	                public boolean onMenuItemClick(MenuItem item) {
	                    // Rename and delete are handled and report true; any other item returns
	                    // false.
	                    switch (item.getItemId()) {
	                        case R.id.rename:
	                        	rename(folder);
	                        	return true;
	                        case R.id.delete:
	                        	delete(folder);
	                            return true;
	                        default:
	                            return false;
	                    }
	                }
	            });
	            popup.show();
			}
		}
	};
	
	/**
	 * Prompts with the current name filled in. An empty name is refused with a toast, and a name
	 * whose file already exists gets a message. The in-memory name and file name change only when
	 * FolderSerializer.rename reports success.
	 */
	private void rename(final Folder folder) {
		// Dismissing the prompt does nothing; only onConfirmed acts.
		Dialog.Prompt l = new Dialog.Prompt() {

			@Override
			public void onDismiss() {
			}

			@Override
			public void onConfirmed(String value) {

				if (TextUtils.isEmpty(value)) {
					Toast.makeText(mActivity, R.string.folder_name_cant_be_empty, Toast.LENGTH_SHORT).show();
				}
				else {
					// For example, "Work" becomes "Work.diagrafo" under
					// FolderSerializer.getRootDir().
					String filename = new StringBuilder(value).append(".diagrafo").toString();
					String fullFileName = new File(FolderSerializer.getRootDir(), filename).getPath();
					Log.d("creating %s", fullFileName);

					// The check uses the full path, so a name matching any existing .diagrafo file
					// is refused, including this folder's own current name.
					if (FolderSerializer.exists(fullFileName)) {
						Dialog.message(mActivity, R.string.folder_already_exits).show();
					}
					else {
						// The serializer receives the bare name, not the path. The Folder is
						// updated and the list redrawn only after it reports success, so on
						// failure nothing changes and no message appears.
						if (FolderSerializer.rename(folder, value)) {
							folder.setName(value);
							folder.setFullFileName(fullFileName);
							notifyDataSetChanged();																				
						}
					}
				}
			}
		};
		Dialog.prompt(mActivity, folder.getName(), l).show();
	}
	
	/**
	 * Asks for confirmation with the folder's name formatted into really_delete_folder. The yes
	 * path deletes the file and drops the folder from both lists.
	 */
	private void delete(final Folder folder) {
		
		String format = mActivity.getResources().getString(R.string.really_delete_folder);
		String question = String.format(format, folder.getName());

		Dialog.YesNo l = new Dialog.YesNo() {
			@Override
			public void onYes() {
				FolderSerializer.delete(folder);
				// mFolders is the list given to setData, while remove() drops the item from the
				// adapter's own copy. Both are needed so the row vanishes now and does not come
				// back on a later setData with that list.
				mFolders.remove(folder);
				remove(folder);
				FolderAdapter.this.notifyDataSetChanged();
			}

			@Override
			public void onNo() {
			}
		};

		Dialog.question(mActivity, question, l);
	}

}
