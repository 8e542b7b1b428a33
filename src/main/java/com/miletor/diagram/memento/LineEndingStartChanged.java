/*
 * Command that restores the old line ending, or reapplies the new one, at a connector's start
 * through setStartLineEnding.
 */
package com.miletor.diagram.memento;

import com.miletor.diagrafo.memento.Command;
import com.miletor.diagram.ShapeConnector;
import com.miletor.diagram.ShapeConnector.LineEnding;

public class LineEndingStartChanged implements Command {

	private ShapeConnector shape;
	private LineEnding oldLineEnding;
	private LineEnding newLineEnding;
	
	/**
	 * Arguments run old ending first, then new ending, the same order that undo and redo use.
	 */
	public LineEndingStartChanged(ShapeConnector shape, LineEnding oldLineEnding, LineEnding newLineEnding) {
		this.shape = shape;
		this.oldLineEnding = oldLineEnding;
		this.newLineEnding = newLineEnding;
	}
	
	@Override
	public void undo() {
		shape.setStartLineEnding(oldLineEnding);
	}

	@Override
	public void redo() {
		shape.setStartLineEnding(newLineEnding);
	}

}
