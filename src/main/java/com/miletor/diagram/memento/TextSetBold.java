/*
 * Undoable bold change that only toggles the flag, so undo and redo both invert whatever the
 * current bold state is.
 */
package com.miletor.diagram.memento;

import com.miletor.diagrafo.memento.Command;
import com.miletor.diagram.TextInfo;

public class TextSetBold implements Command
{
	private TextInfo info;

	public TextSetBold(TextInfo info)
	{
		this.info = info;
	}

	@Override
	public void undo()
	{
		info.setBold(!info.isBold());
	}

	@Override
	public void redo()
	{
		info.setBold(!info.isBold());
	}

}
