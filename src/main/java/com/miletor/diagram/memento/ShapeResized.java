/*
 * Command that restores a shape's old or new bounds by setting width, height and center from a
 * stored rectangle, then calls changed().
 */
package com.miletor.diagram.memento;

import android.graphics.PointF;
import android.graphics.RectF;

import com.miletor.diagrafo.memento.Command;
import com.miletor.diagram.Shape;

public class ShapeResized implements Command {

	private Shape shape;
	private RectF oldBounds;
	private RectF newBounds;

	public ShapeResized(Shape shape, RectF oldBounds, RectF newBounds) {
		this.shape = shape;
		// The copies are sorted so that reversed corners still give positive sizes; for example,
		// (10,0,0,20) becomes (0,0,10,20), with width 10, height 20 and center (5,10).
		this.oldBounds = new RectF(oldBounds);
		this.oldBounds.sort();
		this.newBounds = new RectF(newBounds);
		this.newBounds.sort();
	}
		
	@Override
	public void undo() {
		shape.setWidth(oldBounds.width());
		shape.setHeight(oldBounds.height());
		shape.setCenter(new PointF(oldBounds.centerX(), oldBounds.centerY()));
		shape.changed();
	}

	@Override
	public void redo() {
		shape.setWidth(newBounds.width());
		shape.setHeight(newBounds.height());
		shape.setCenter(new PointF(newBounds.centerX(), newBounds.centerY()));
		shape.changed();
	}

}
