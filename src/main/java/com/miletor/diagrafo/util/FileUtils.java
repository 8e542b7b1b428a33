/*
 * Small file helpers that work on plain path strings: cutting off an extension, deleting a file
 * and copying one byte for byte.
 */
package com.miletor.diagrafo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Drops the part after the last dot: "v1.2.diagrafo" gives "v1.2". A name without a dot is
	 * returned unchanged.
	 */
	public static String removeExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot == -1 ? fileName : fileName.substring(0, dot);
	}

	public static boolean deleteFile(String path) {
		// Returns false, rather than throwing, when the file is absent or cannot be removed.
		return new File(path).delete();
	}

	/**
	 * Failures are only logged.
	 */
	public static void copyFile(String src, String dst) {
		try {
			InputStream in = new FileInputStream(src);
			try {
				// The output is opened inside the input's try block, so the input is closed even
				// when the destination cannot be created.
				OutputStream out = new FileOutputStream(dst);
				try {
					byte[] buffer = new byte[16 * 1024];
					int bytes;
					// Copies in 16 KiB chunks until read reports the end of the stream. An
					// existing destination is overwritten, and an error partway through leaves the
					// bytes already written.
					while ((bytes = in.read(buffer)) != -1) {
						out.write(buffer, 0, bytes);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(e);
		}
	}
}
