package com.miletor.diagram;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.miletor.diagrafo.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves and loads PNG snapshots of diagrams in the cache directory.
 */
public class DiagramSerializer {
	/**
	 * Thumbnails are scaled and centre-cropped to a 500 x 500 square.
	 */
	private static final int THUMBSIZE = 500;
	/**
	 * Must be set before use; with null, getCachedFile resolves the bare file name against the
	 * working directory.
	 */
	private static File cachedDir;
	
	
	/**
	 * Set the directory to be used for snapshots of all the diagrams
	 * @param cachedDir
	 */
	public static void setCachedDir(File cachedDir) {
		DiagramSerializer.cachedDir = cachedDir;
	}
	
	/**
	 * @param fileName
	 * @return file with given name in the cache directory
	 */
	public static File getCachedFile(String fileName) {
		return new File(cachedDir,fileName);
	}	

	/**
	 * Save a bitmap to the specified filename in PNG format.
	 * @param fileName
	 * @param shot
	 * @param makeThumbnail
	 */
	public static void saveSnapshot(String fileName, Bitmap shot, boolean makeThumbnail) {
		// The stream is closed before a catch deletes the partly written file.
		try (OutputStream stream = new FileOutputStream(fileName)) {
			/*	If makeThumbnail is true, make a thumbnail from shot (by shrinking it down to THUMBSIZE square and saving the new bitmap to stream). */
			if (makeThumbnail) {
				Bitmap thumb = ThumbnailUtils.extractThumbnail(shot, THUMBSIZE, THUMBSIZE);
				// PNG is lossless, so the quality value 100 is ignored.
				thumb.compress(Bitmap.CompressFormat.PNG, 100, stream);
				thumb.recycle();
			}
			else
				shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
		} catch (IOException e) {
			// A partly written file is deleted, so a failed save leaves no snapshot behind.
			File f = new File(fileName);
			if (f.exists())
				f.delete();
			Log.e(e);
		} catch (Exception e) {
			File f = new File(fileName);
			if (f.exists())
				f.delete();
			Log.e(e);
		}
	}

	/**
	 * save a snapshot of the diagram to the file in the caching directory
	 * @param diagram
	 * @param shot
	 * @param makeThumbnail
	 * @return the full filename of the saved snapshot
	 */
	public static String saveSnapshot(Diagram diagram, Bitmap shot, boolean makeThumbnail) {
		// Produces "<id>.png" for a full snapshot, or "<id>-thumb.png" for a thumbnail.
		String fileName = diagram.getId().toString() + (makeThumbnail? "-thumb" : "") + ".png";
		String fullName = getCachedFile(fileName).getAbsolutePath();
		DiagramSerializer.saveSnapshot(fullName, shot, makeThumbnail);
		return fullName;
	}
	
	/**
	 * Load the cached diagram snapshot, or its thumbnail, in PNG format.
	 * @param diagram
	 */
	public static Bitmap loadSnapshot(Diagram diagram,boolean thumbnail) {
		// Returns null when the file is missing or cannot be decoded as a bitmap.
		Bitmap bitmap = null;
		String fileName = diagram.getId().toString() + (thumbnail? "-thumb" : "") + ".png";
		File file = getCachedFile(fileName);

		if (file.isFile()) {
			FileInputStream stream;
			try {
				stream = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(stream);
				stream.close();
			} catch (IOException e) {
				Log.e("Error reading snapshot for " + diagram.getName());
			}
		}
		return bitmap;
	}

	/**
	 * Load a snapshot from the cached diagram snapshot in PNG format (not the thumbnail).
	 * @param diagram
	 */
	public static Bitmap loadSnapshot(Diagram diagram) {
		return loadSnapshot(diagram, false);
	}
}
