/*
 * Command that undoes or redoes a change of a shape's stroke color by setting the old or the new
 * value.
 */
package com.miletor.diagram.memento;

import com.miletor.diagrafo.memento.Command;
import com.miletor.diagram.Shape;

public class ColorChanged implements Command {

	private Shape shape;
	private int oldColor;
	private int newColor;

	/**
	 * Arguments run old color first, then new color.
	 */
	public ColorChanged(Shape shape, int oldColor, int newColor) {
		this.shape = shape;
		this.oldColor = oldColor;
		this.newColor = newColor;
	}
	
	@Override
	public void undo() {
		shape.setStrokeColor(oldColor);
	}

	@Override
	public void redo() {
		shape.setStrokeColor(newColor);
	}

}
