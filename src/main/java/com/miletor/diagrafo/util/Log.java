/*
 * Provides a log folder under external storage and a plain text log file inside it. getLogDir
 * makes the folder on first use and caches it in a static field, and printToFile writes text into
 * log.txt there.
 */
package com.miletor.diagrafo.util;

import android.content.Context;
import android.os.Environment;

import com.miletor.diagram.Shape;

import java.io.File;
import java.io.FileOutputStream;

public class Log {
	public static final String TAG = "Diagrafo";
	public static final boolean DEBUG = false;

	public static void d(String format, Object... params) {
	}

	public static void d(String format) {
	}

	public static void d(String format, Throwable t) {
	}

	public static void v(String format, Object... params) {
	}

	public static void v(String format) {
	}

	public static void v(String format, Throwable t) {
	}

	public static void e(String message) { }
	public static void e(Throwable t) { }
	public static void e(String message, Throwable t) { }
	public static void e(String format, Object...params) { }

	public static void u(Context context) {
	}
	public static void u(Context context, String message) {
	}

	private static String lastMessage = "";

	public static void a(boolean condition, String message) {
	}

	private static File root;
	/**
	 * The result of mkdir is not checked; if the folder is missing, opening the file in
	 * printToFile throws, and that exception is caught there.
	 */
	public static File getLogDir() {
		if (root != null) {
			return root;
		}
		root = new File(Environment.getExternalStorageDirectory(),"Diagrafo");
		if (!root.isDirectory()) {
			root.mkdir();
		}
		return root;
	}

	//call printToFile with false to empty the file
	public static void printToFile(String text, boolean append) {
		File file = new File(getLogDir(), "log.txt");

		// try-with-resources closes the stream on every path. Any Throwable is printed and
		// swallowed, so callers never see a write failure. getBytes uses the platform default
		// charset.
		try (FileOutputStream fos = new FileOutputStream(file, append)) {
			fos.write(text.getBytes());
			fos.flush();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static void printToFile(String text) {
		printToFile(text,true);
	}

	public static void dump(Shape shape)
	{
	}
}
