/*
 * Command that switches a TextInfo's horizontal alignment between its old and new values.
 */
package com.miletor.diagram.memento;

import com.miletor.diagrafo.memento.Command;
import com.miletor.diagram.TextInfo;

public class HorzAlignChanged implements Command {

	private TextInfo.HAlign oldHAlign, newHAlign;
	
	private TextInfo info;
	
	/**
	 * Note the argument order: the new alignment comes first, then the old.
	 */
	public HorzAlignChanged(TextInfo info, TextInfo.HAlign newHAlign, TextInfo.HAlign oldHAlign) {
		this.info = info;
		this.oldHAlign = oldHAlign;
		this.newHAlign = newHAlign;
	}
	
	@Override
	public void undo() {
		info.setHalign(oldHAlign);
	}

	@Override
	public void redo() {
		info.setHalign(newHAlign);
	}

}
