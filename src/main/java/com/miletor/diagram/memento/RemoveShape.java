/*
 * Command for removing any shape: redo takes it out of the diagram and the display, and undo
 * restores it to both.
 */
package com.miletor.diagram.memento;

import com.miletor.diagrafo.memento.Command;
import com.miletor.diagram.Diagram;
import com.miletor.diagram.Shape;

public class RemoveShape implements Command {

	private final Diagram diagram;
	private final Shape shape;
	
	public RemoveShape(Diagram diagram, Shape shape) {
		this.diagram = diagram;
		this.shape = shape;
	}
	
	@Override 
	public void undo() {
		// The display is given the shape returned by add.
		Shape s = diagram.add(shape);
		diagram.getDisplayService().add(s);
	}
	
	@Override 
	public void redo() {
		diagram.remove(shape);
		diagram.getDisplayService().remove(shape);
	}
}
