/*
 * Undoable vertical alignment change: keeps the old and new VAlign values and sets one on the
 * shared TextInfo on undo or redo; the constructor takes the new value first.
 */
package com.miletor.diagram.memento;

import com.miletor.diagrafo.memento.Command;
import com.miletor.diagram.TextInfo;
import com.miletor.diagram.TextInfo.VAlign;

public class VertAlignChanged implements Command
{
	private TextInfo info;
	private VAlign oldVAlign;
	private VAlign newVAlign;

	public VertAlignChanged(TextInfo info, VAlign vAlign, VAlign oldVAlign)
	{
		this.info = info;

		this.oldVAlign = oldVAlign;
		newVAlign = vAlign;
	}

	@Override
	public void undo()
	{
		info.setValign(oldVAlign);
	}

	@Override
	public void redo()
	{
		info.setValign(newVAlign);
	}

}
