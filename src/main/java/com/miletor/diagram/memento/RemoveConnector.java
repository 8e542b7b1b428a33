/*
 * Command for removing a connector: redo takes it out of the diagram and the display, and undo
 * adds it back to both.
 */
package com.miletor.diagram.memento;

import com.miletor.diagrafo.memento.Command;
import com.miletor.diagram.Diagram;
import com.miletor.diagram.Shape;
import com.miletor.diagram.ShapeConnector;

public class RemoveConnector implements Command {

	private final Diagram diagram;
	private final ShapeConnector shape;
	
	public RemoveConnector(Diagram diagram, ShapeConnector shape) {
		this.diagram = diagram;
		this.shape = shape;
	}
	
	@Override 
	public void undo() {
		// The display is given the shape returned by add, not the stored field.
		Shape s = diagram.add(shape);
		diagram.getDisplayService().add(s);
	}
	
	@Override 
	public void redo() {
		diagram.remove(shape);
		diagram.getDisplayService().remove(shape);
	}
}
