/*
 * Snapshot of a shape's stroke style, type, width and color, read at construction and written back
 * to any shape by apply.
 */
package com.miletor.diagram.memento;

import com.miletor.diagram.Shape;
import com.miletor.diagram.Shape.StrokeStyle;
import com.miletor.diagram.Shape.StrokeType;

public class StrokeInfo {

	private StrokeStyle strokeStyle;
	private StrokeType strokeType;
	private float strokeWidth;
	private int strokeColor;
	
	public StrokeInfo(Shape shape) {
		strokeStyle = shape.getStrokeStyle();
		strokeType = shape.getStrokeType();
		strokeWidth = shape.getStrokeWidth();
		strokeColor = shape.getStrokeColor();
	}
	
	public StrokeStyle getStrokeStyle() {
		return strokeStyle;
	}

	public StrokeType getStrokeType() {
		return strokeType;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public void apply(Shape shape) {
		// Writes all four values, so apply restores the whole stroke even when only one property
		// changed.
		shape.setStrokeType(strokeType);
		shape.setStrokeStyle(strokeStyle);
		shape.setStrokeWidth(strokeWidth);
		shape.setStrokeColor(strokeColor);
	}

	
}
