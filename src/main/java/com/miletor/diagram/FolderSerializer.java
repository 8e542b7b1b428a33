package com.miletor.diagram;

import android.content.Context;
import android.os.Environment;

import com.miletor.diagrafo.util.FileUtils;
import com.miletor.diagrafo.util.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FolderSerializer {

	private static final String DIRNAME = "Diagrafo";
	/**
	 * Cached after the first call, so the storage choice made then holds for the whole process.
	 */
	private static File root;
	public final static String EXTENSION = ".diagrafo";

	public static File getRootDir(Context context) {
		if (root != null)
			return root;
		
		// Uses external storage only when it is mounted; otherwise uses the app's private
		// directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			root = new File(Environment.getExternalStorageDirectory(), DIRNAME);
		}
		else {
			root = context.getDir(DIRNAME, Context.MODE_PRIVATE);
		}

		if (!root.isDirectory() && !root.mkdir()) {
			Log.e("Cannot create Diagrafo folder (%s)", root.getAbsolutePath());
		}
		
		return root;
	}
	
	/**
	 * @return the install root directory if it already has been retrieved, else null if getRootDir(Context) was not called.
	 */
	public static File getRootDir() {
		// Null until getRootDir(Context) has run. The getFullFileName overloads rely on it.
		return root;
	}
	
	public static boolean exists(String fullFileName) {
		File file = new File(fullFileName);
		return file.isFile();
	}
	
	private static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setPrettyPrinting();
        // Save and load share this builder, so every Shape goes through ShapeSerializationAdapter
        // in both directions.
        builder.registerTypeAdapter(Shape.class, new ShapeSerializationAdapter());
        return builder.create();
	}

	/**
	 * serialize folder to fullName path
	 * @param folder
	 * @param fullName
	 * @return true when the whole folder was written
	 */
	public static boolean save(Folder folder, String fullName) {
        Gson gson = createGson();
        String json = gson.toJson(folder, Folder.class);
		boolean saved = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fullName);
		} catch (FileNotFoundException e) {
			Log.e(e);
		}
		if (fos != null) {
	        try {
				// Encoded with the platform default charset.
				fos.write(json.getBytes());
				saved = true;
			} catch (IOException e) {
				Log.e(e);
			}
			try {
				fos.flush();
				fos.close();
			} catch (IOException e) {
				saved = false;
				Log.d("Failed to flush/close file", e);
			}
		}
		// Set even when the write failed: the folder belongs there, and the result tells whether
		// it is there.
		folder.setFullFileName(fullName);
		return saved;
	}

	/**
	 * 
	 * @param folderName
	 * @param extension
	 * @return full file path
	 */
	public static String getFullFileName(String folderName, String extension) {
		String filename = folderName + extension;
		File file = new File(getRootDir(), filename);

		return file.getPath();
	}

	/**
	 * 
	 * @param folderName
	 * @return full file path 
	 */
	public static String getFullFileName(String folderName) {
		return getFullFileName(folderName, FolderSerializer.EXTENSION);
	}

	/**
	 * 
	 * @param folder
	 * @return full file path
	 * @see #getFullFileName(String, String)
	 */
	public static String getFullFileName(Folder folder) {
		String filename = folder.getName() + FolderSerializer.EXTENSION;
		File file = new File(getRootDir(), filename);

		return file.getPath();
	}

	/**
	 * serialize folder, guess fullName path (get filename from folder name)
	 * @param folder
	 * @return true when the whole folder was written
	 * @see #save(Folder, String)
	 */
	public static boolean save(Folder folder) {
		String filename = getFullFileName(folder);
		return save(folder, filename);
	}

	/**
	 * Load folder from file
	 * @param fullFileName
	 * @return Parsed folder
	 */
	public static Folder load(String fullFileName) {
		Folder folder = null;
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(fullFileName);
		} catch (FileNotFoundException e) {
			Log.e(e);
			return folder;
		}

		StringBuffer fileContent = new StringBuffer();
		InputStreamReader inr = new InputStreamReader(fis);
		BufferedReader buffreader = new BufferedReader(inr);

		String readString;
		try {
			while ((readString = buffreader.readLine()) != null) {
				// Line breaks are dropped while reading. JSON escapes newlines inside strings, so
				// parsing is unaffected.
				fileContent.append(readString);
			}
		} catch (IOException e) {
			try {
				fis.close();
				buffreader.close();
			}
			catch (IOException e2) { }
			Log.e(e);
			return folder;
		}

		try {
			buffreader.close();
			fis.close();
		}
		catch (IOException e) { }

		Gson gson = createGson();
		folder = gson.fromJson(fileContent.toString(), Folder.class);
		// An empty file, as a failed save leaves it, holds no diagrams; Gson gives null for it.
		if (folder == null)
			folder = new Folder();
		File file = new File(fullFileName);
		folder.setFullFileName(file.getAbsolutePath());
		// The name comes from the file name and overrides any name stored in the JSON.
		folder.setName(FileUtils.removeExtension(file.getName()));
		
		return folder;
	}

	public static void delete(Folder folder) {
		String filename = getFullFileName(folder);
		// The result of delete is ignored.
		new File(filename).delete();
	}

	public static boolean rename(Folder folder, String newName) {
		String oldName = getFullFileName(folder);
		// Only the file is renamed; the folder's own name is left unchanged.
		return new File(oldName).renameTo(new File(getFullFileName(newName)));
	}
}
