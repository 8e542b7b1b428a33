package com.miletor.diagram.memento;

import com.miletor.diagrafo.DrawingView;
import com.miletor.diagrafo.memento.Command;

public class ShapesReordered implements Command {

	private DrawingView context;
	private int fromIndex, toIndex;
	
	/**
	 * The shape moved from fromIndex to toIndex: redo moves it there again, undo moves it back.
	 */
	public ShapesReordered(DrawingView context, int fromIndex, int toIndex) {
		this.context = context;
		this.fromIndex = fromIndex;
		this.toIndex = toIndex;
	}
	
	@Override 
	public void undo() {  
		context.reorder(toIndex, fromIndex);
	}
	
	@Override 
	public void redo() {
		context.reorder(fromIndex, toIndex);
	}

}
