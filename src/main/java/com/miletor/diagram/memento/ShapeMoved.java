/*
 * Command that moves a shape's center to the old or the new point and then calls changed().
 */
package com.miletor.diagram.memento;

import android.graphics.PointF;

import com.miletor.diagrafo.memento.Command;
import com.miletor.diagram.Shape;

public class ShapeMoved implements Command {

	private Shape shape;
	private PointF newPoint;
	private PointF oldPoint;

	/**
	 * Arguments run new point first, then old point; the PointF objects are kept as passed, so
	 * changing one in place changes where undo or redo moves the shape.
	 */
	public ShapeMoved(Shape shape, PointF newPoint, PointF oldPoint) {
		this.shape = shape;
		this.newPoint = newPoint;
		this.oldPoint = oldPoint;
	}
		
	@Override
	public void undo() {
		shape.setCenter(oldPoint);
		shape.changed();
	}

	@Override
	public void redo() {
		shape.setCenter(newPoint);
		shape.changed();
	}

}
