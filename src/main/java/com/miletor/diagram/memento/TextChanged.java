/*
 * Command that sets a TextInfo's text to its old or new value.
 */
package com.miletor.diagram.memento;

import com.miletor.diagrafo.memento.Command;
import com.miletor.diagram.TextInfo;

public class TextChanged implements Command {

	private TextInfo textInfo;
	private String oldText;
	private String newText;

	public TextChanged(TextInfo ti, String newText) {
		this.textInfo = ti;
		// The old text is read here, so the command must be built before the text is changed.
		oldText = ti.getText();
		this.newText = newText;
	}
	
	@Override
	public void undo() {
		textInfo.setText(oldText);
	}

	@Override
	public void redo() {
		textInfo.setText(newText);
	}

}
