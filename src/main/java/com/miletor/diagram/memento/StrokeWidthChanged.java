/*
 * Command that sets a shape's stroke width to its old or new value.
 */
package com.miletor.diagram.memento;

import com.miletor.diagrafo.memento.Command;
import com.miletor.diagram.Shape;

public class StrokeWidthChanged implements Command {

	private Shape shape;
	private float oldWidth;
	private float newWidth;

	/**
	 * Arguments run new width first, then old width.
	 */
	public StrokeWidthChanged(Shape shape, float newWidth, float oldWidth) {
		this.shape = shape;
		this.oldWidth = oldWidth;
		this.newWidth = newWidth;
	}
	
	@Override
	public void undo() {
		shape.setStrokeWidth(oldWidth);
	}

	@Override
	public void redo() {
		shape.setStrokeWidth(newWidth);
	}

}
