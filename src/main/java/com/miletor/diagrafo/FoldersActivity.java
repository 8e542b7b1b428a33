/*
 * Lists every saved folder file, lets the user add a folder from a footer button, and opens a
 * folder in DiagramsActivity. onCreate loads the folders from the root directory into the folders
 * list and hands that same list to FolderAdapter, which also edits it on delete. Adding a folder
 * or installing samples refreshes the adapter from it. Opening a folder, by tap or right after
 * creation, finishes this activity, and Back or the home item asks to quit through Dialog.
 */
package com.miletor.diagrafo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.miletor.diagrafo.util.Log;
import com.miletor.diagram.Folder;
import com.miletor.diagram.FolderSerializer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FoldersActivity extends Activity implements AdapterView.OnItemClickListener {

	private FolderAdapter adapter;
	private List<Folder> folders;
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		setContentView(R.layout.activity_folders);

		adapter = new FolderAdapter(this);

        listView = (ListView)findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // The footer is added before setAdapter, the order older Android versions require for
        // footers.
        listView.addFooterView(createAddButton());
        listView.setAdapter(adapter);

        // The same list object goes to the adapter, which removes deleted folders from it.
        folders = getAllFolders();
        adapter.setData(folders);
	}
	
	/**
	 * Returns an empty list, never null, when the directory can't be listed. Only regular files
	 * ending in .diagrafo are read. A file that loads as null or throws anything is logged and
	 * skipped, so one bad file doesn't stop the rest.
	 */
	private List<Folder> getAllFolders() {
		Log.d("Loading folders");
		List<Folder> result = new ArrayList<Folder>();
		File root = FolderSerializer.getRootDir(this);
		File[] files = root.listFiles();
		if (files != null) {
			for (File file : files) {
				Log.d("  loading %s", file.getAbsoluteFile());
				if (!file.isDirectory() && file.getName().endsWith(".diagrafo")) {
					String fullFileName = new File(root, file.getName()).getPath();
					try {
						Folder folder = FolderSerializer.load(fullFileName);
						if (folder != null) {
							result.add(folder);
						}
					} 
					catch (Throwable t) {
						Log.e(t);
					}
				}
			}
			Log.d("  done");
			return result;
		}
		Log.d("  done with no result");
		return result;
	}
	
	private ImageButton createAddButton() {
		ImageButton button = new ImageButton(this);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setImageResource(R.drawable.folder_add);
		button.setOnClickListener(mAddButtonHandler);
		return button;
	}
	
	private final View.OnClickListener mAddButtonHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Activity activity = FoldersActivity.this;
			String base = activity.getResources().getString(R.string.prompt_new_folder);
			String prompt = base;
			
			// find the first free name, falling back to the plain one after 99 tries
			for (int i = 0 ;; i++) {
				// i = 0 tries the plain base, i = 1 gives the base followed by a space and 2, i =
				// 2 the base and 3; so if the base and base 2 both exist, base 3 is offered.
				prompt = base + ((i > 0) ? " " + (i + 1) : "");
				String filename = new StringBuilder(prompt).append(".diagrafo").toString();
				String fullFileName = new File(FolderSerializer.getRootDir(), filename).getPath();
				// This runs before the exists check, so at i = 99 the loop ends with the plain
				// base, after base through base 99 were all found taken.
				if (i + 1 > 99) {
					prompt = base;
					break;
				}
				if (!FolderSerializer.exists(fullFileName)) {
					break;
				}
			}
			// The free name is only the prompt's starting text; mNewFolderHandler checks the typed
			// name again.
			Dialog.prompt(activity, prompt, mNewFolderHandler).show();
		}
	};
	
	private final Dialog.Prompt mNewFolderHandler = new Dialog.Prompt() {
		
		@Override
		public void onDismiss() {
		}

		// The typed name becomes the file name. An empty name gets a toast, and if that file
		// exists, only a message is shown. Otherwise the folder is saved, listed and opened at
		// once; one that could not be saved gets a toast instead.
		@Override
		public void onConfirmed(String name) {
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(FoldersActivity.this, R.string.folder_name_cant_be_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			String filename = new StringBuilder(name).append(".diagrafo").toString();
			String fullFileName = new File(FolderSerializer.getRootDir(), filename).getPath();
			Log.d("creating %s", fullFileName);

			if (FolderSerializer.exists(fullFileName)) {
				Dialog.message(FoldersActivity.this, R.string.folder_already_exits).show();
			}
			else {
				Folder folder = new Folder(name);
				if (!FolderSerializer.save(folder, fullFileName)) {
					Toast.makeText(FoldersActivity.this, R.string.folder_not_saved, Toast.LENGTH_SHORT).show();
					return;
				}
				// The new folder joins the shared list, and setData refills the adapter from it.
				FoldersActivity.this.folders.add(folder);
				FoldersActivity.this.adapter.setData(folders);
				FoldersActivity.this.adapter.notifyDataSetChanged();

				// showFolder finishes this activity, so the list is left straight away.
				showFolder(folder);
			}
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_folders, menu);
		return true;
	}

	/**
	 * Every item, handled or not, falls through to the superclass's return value.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			Dialog.quit(this);
			break;
			
		case R.id.installSamples:
			installSamples();
			break;
			
		case R.id.settings:
			settings();
			break;
			
		case R.id.about:
			Dialog.about(this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Folders are reloaded from disk afterwards, so any files the install added are listed.
	 */
	private void installSamples() {
		SplashActivity.installSamples(this);
		folders = getAllFolders();
		adapter.setData(folders);
	}

	private void settings() {
		Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		Dialog.quit(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// Read through the ListView, whose positions include the footer, rather than from the
		// adapter.
		Folder folder = (Folder) listView.getItemAtPosition(position);
		showFolder(folder);
	}
	
	/**
	 * Passes the folder's full file path under the "folder" extra. finish() takes this activity
	 * off the back stack after the slide transition is set.
	 */
	private void showFolder(Folder folder) {
		Intent intent = new Intent(this, DiagramsActivity.class);
		intent.putExtra("folder", folder.getFullFileName());
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		finish();
	}

}
