/*
 * Undoable text color change: keeps the old and new int colors and writes one or the other into
 * the shared TextInfo; the constructor takes the new color first.
 */
package com.miletor.diagram.memento;

import com.miletor.diagrafo.memento.Command;
import com.miletor.diagram.TextInfo;

public class TextColorChanged implements Command
{
	private TextInfo info;
	private int oldColor;
	private int newColor;

	public TextColorChanged(TextInfo info, int color, int oldColor)
	{
		this.info = info;

		this.oldColor = oldColor;
		newColor = color;
	}

	@Override
	public void undo()
	{
		info.setColor(oldColor);
	}

	@Override
	public void redo()
	{
		info.setColor(newColor);
	}

}
