/*
 * Undoable underline change that only toggles the flag, so undo and redo both invert the current
 * underline state.
 */
package com.miletor.diagram.memento;

import com.miletor.diagrafo.memento.Command;
import com.miletor.diagram.TextInfo;

public class TextSetUnderline implements Command
{
	private TextInfo info;

	public TextSetUnderline(TextInfo info)
	{
		this.info = info;
	}

	@Override
	public void undo()
	{
		info.setUnderline(!info.isUnderline());
	}

	@Override
	public void redo()
	{
		info.setUnderline(!info.isUnderline());
	}

}
