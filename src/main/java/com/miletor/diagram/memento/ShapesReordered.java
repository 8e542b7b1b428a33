package com.miletor.diagram.memento;

import com.miletor.diagrafo.DrawingView;
import com.miletor.diagrafo.memento.Command;

public class ShapesReordered implements Command {

	private DrawingView context;
	private int fromIndex, toIndex;
	
	/**
	 * Stores the two indexes that are passed to DrawingView.reorder.
	 */
	public ShapesReordered(DrawingView context, int fromIndex, int toIndex) {
		this.context = context;
		this.fromIndex = fromIndex;
		this.toIndex = toIndex;
	}
	
	@Override 
	public void undo() {  
		context.reorder(fromIndex, toIndex);
	}
	
	@Override 
	public void redo() {
		context.reorder(fromIndex, toIndex);
	}

}
