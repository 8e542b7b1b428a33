/*
 * Undoable italic change that only toggles the flag, so undo and redo both invert the current
 * italic state.
 */
package com.miletor.diagram.memento;

import com.miletor.diagrafo.memento.Command;
import com.miletor.diagram.TextInfo;

public class TextSetItalic implements Command
{
	private TextInfo info;

	public TextSetItalic(TextInfo info)
	{
		this.info = info;
	}

	@Override
	public void undo()
	{
		info.setItalic(!info.isItalic());
	}

	@Override
	public void redo()
	{
		info.setItalic(!info.isItalic());
	}

}
