/*
 * Command that swaps a shape's whole stroke between snapshots taken before and after a change,
 * then has the display redraw the shape.
 */
package com.miletor.diagram.memento;

import com.miletor.diagrafo.memento.Command;
import com.miletor.diagram.Diagram;
import com.miletor.diagram.Shape;

public class StrokeChanged implements Command {

	private final Shape shape;
	
	private StrokeInfo undoStrokeInfo;
	private StrokeInfo redoStrokeInfo;
	
	private final Diagram diagram;
	
	public StrokeChanged(Diagram diagram, Shape shape) {
		this.diagram = diagram;
		this.shape = shape;
		// Taken at construction, so the command must be built before the stroke changes.
		undoStrokeInfo = new StrokeInfo(shape); 
	}
	
	@Override 
	public void undo() {  
		// The after snapshot is taken on the first undo only, so redo relies on an undo having run
		// first.
		if (redoStrokeInfo == null) {
			redoStrokeInfo = new StrokeInfo(shape);
		}
		undoStrokeInfo.apply(shape);
		
		diagram.getDisplayService().shapeChanged(shape);
	}
	
	@Override 
	public void redo() {
		redoStrokeInfo.apply(shape);
		diagram.getDisplayService().shapeChanged(shape);
	}
}
