/*
 * Command whose redo adds a shape to the diagram and its display, and whose undo removes it from
 * both.
 */
package com.miletor.diagram.memento;

import com.miletor.diagrafo.memento.Command;
import com.miletor.diagram.Diagram;
import com.miletor.diagram.Shape;

public class AddShape implements Command {
	
	private final Shape shape;
	
	private final Diagram diagram;
	
	public AddShape(Diagram diagram, Shape shape) {
		this.diagram = diagram;
		this.shape = shape;
	}
	
	@Override 
	public void undo() {
		diagram.remove(shape);
		diagram.getDisplayService().remove(shape);
	}
	
	@Override 
	public void redo() {
		// The display is given the shape that add returns, not the stored reference.
		Shape s = diagram.add(shape);
		diagram.getDisplayService().add(s);
	}
}
