/*
 * Adds a fixed sequence of plain-text menu entries to the given Menu: reset, the shape names, then
 * "+" and "x".
 */
package com.miletor.diagrafo.util;

import android.view.Menu;

public class LearnUtils {
	public static void fillMenuByShapeTypes(Menu menu) {
		menu.add("reset");
		menu.add("line");
		menu.add("rectangle");
		menu.add("ellipse");
		menu.add("rhombus");
		menu.add("parallelogram");
		menu.add("triangle");
		menu.add("event");
		menu.add("actor");
		menu.add("note");
		menu.add("database");
		menu.add("+");
		menu.add("x");
	}
}
