/*
 * A rectangle shape that holds text and fits its size to that text. setText stores the text in the
 * TextInfo and then resizes the box. The width comes from the widest line, measured with a Paint
 * built from that TextInfo, and the height comes from the line count. findParent searches the
 * diagram for the ShapeSnapped that refers to this box by id.
 */
package com.miletor.diagram;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;

import java.util.UUID;

public class TextBox
	extends ShapeRectangle {

	public static final float DEFAULT_WIDTH = 250f;
	public static final float DEFAULT_HEIGHT = 100f;

	public TextBox(PointF center) {
		// New boxes start at the default size of 250 by 100, centered on the given point.
		super(center, DEFAULT_WIDTH, DEFAULT_HEIGHT);
		update();
	}

	public TextBox(TextBox shape) {
		super(shape);
	}

	public void setText(String text) {
		if (textInfo != null) {
			textInfo.setText(text);
		}

		// Runs even when textInfo is null; getText is then null and the box goes back to the
		// default size.
		setDefaultDimensions();
	}

	public String getText() {
		return textInfo != null ? textInfo.getText() : null;
	}

	@Override
	public TextInfo getTextInfo() {
		return textInfo;
	}

	public ShapeSnapped findParent(Diagram diagram) {
		// Returns the first ShapeSnapped that holds this id as its start, center or end box, or
		// null if none does.
		for (Shape shape : diagram.getShapes()) {
			UUID tmp;

			if (!(shape instanceof ShapeSnapped))
				continue;

			ShapeSnapped snapped = (ShapeSnapped) shape;

			tmp = snapped.getStartTextBoxId();
			if (tmp != null && tmp.equals(id))
				return snapped;

			tmp = snapped.getCenterTextBoxId();
			if (tmp != null && tmp.equals(id))
				return snapped;

			tmp = snapped.getEndTextBoxId();
			if (tmp != null && tmp.equals(id))
				return snapped;
		}

		return null;
	}

	private void setDefaultDimensions() {
		String txt = getText();
		if (txt == null || txt.length() == 0) {
			setWidth(DEFAULT_WIDTH);
			setHeight(DEFAULT_HEIGHT);
		} else {
			// split drops trailing empty strings, so "a\n" counts as one line.
			String[] lines = txt.split("\\r?\\n");
			Paint p = createPaint();
			float w = 0;
			for (int i = 0; i < lines.length; ++i) {
				float nw = p.measureText(lines[i]);
				if (nw > w) w = nw;
			}

			// Example: lines measuring 80 and 120 give a width of 125; with text size 30 and font
			// spacing 35, two lines give a height of 130.
			setWidth(5 + w);
			setHeight(lines.length * (p.getFontSpacing() + p.getTextSize()));
		}
	}

	private Paint createPaint() {
		Paint p = new Paint();
		// Non-null here, since setDefaultDimensions calls this only when getText found text, and
		// getText returns text only when textInfo exists.
		TextInfo info = getTextInfo();

		p.setColor(info.getColor());
		p.setUnderlineText(info.isUnderline());

		if (info.isItalic()) {
			if (info.isBold()) {
				p.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD_ITALIC));
			} else {
				p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
			}
		} else if (info.isBold()) {
			p.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
		} else {
			p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		}
		p.setTextSize(info.getFontSize());

		return p;
	}

}
