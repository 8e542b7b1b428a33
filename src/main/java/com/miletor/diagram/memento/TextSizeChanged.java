/*
 * Undoable font size change: keeps the previous and new sizes and writes one into the shared
 * TextInfo; the constructor takes the new size first.
 */
package com.miletor.diagram.memento;

import com.miletor.diagrafo.memento.Command;
import com.miletor.diagram.TextInfo;

public class TextSizeChanged implements Command
{
	private TextInfo info;
	private float oldSize;
	private float newSize;

	public TextSizeChanged(TextInfo info, float size, float oldSize)
	{
		this.info = info;

		this.oldSize = oldSize;
		newSize = size;
	}

	@Override
	public void undo()
	{
		info.setFontSize(oldSize);
	}

	@Override
	public void redo()
	{
		info.setFontSize(newSize);
	}

}
