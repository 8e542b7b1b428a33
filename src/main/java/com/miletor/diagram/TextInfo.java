/*
 * Holds a text's content, font, color, style flags, alignment, bounds and docking data, under the
 * serialized names given by the annotations. Every content and style setter stores its value and
 * then asks the owning shape's display service to redraw that shape. The docking setters and set
 * do not notify anyone. The owner is the transient shape field, which only the single-shape
 * constructor sets and which set copies from another object.
 */
package com.miletor.diagram;

import android.graphics.Color;
import android.graphics.RectF;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class TextInfo {

	public enum HAlign {
		@SerializedName("left")
		Left,
		@SerializedName("center")
		Center,
		@SerializedName("right")
		Right
	}

	public enum VAlign {
		@SerializedName("top")
		Top,
		@SerializedName("middle")
		Middle,
		@SerializedName("bottom")
		Bottom
	}

	@SerializedName("bounds")
	private RectF rect;

	@SerializedName("text")
	private String text;

	@SerializedName("fontName")
	private String fontName;

	/**
	 * Field defaults apply to new objects and, because a no-argument constructor exists, to values
	 * missing from JSON that Gson loads.
	 */
	@SerializedName("fontSize")
	private float fontSize = 30;

	@SerializedName("color")
	private int color = Color.BLACK;

	@SerializedName("bold")
	private boolean bold = false;

	@SerializedName("italic")
	private boolean italic = false;

	@SerializedName("underline")
	private boolean underline = false;

	@SerializedName("vertAlign")
	private VAlign valign = VAlign.Middle;

	@SerializedName("horzAlign")
	private HAlign halign = HAlign.Center;

	/**
	 * Only the id is stored; dockedToShape is transient, so after loading only the id and the
	 * index are set.
	 */
	@SerializedName("parent")
	private UUID dockedToShapeId;

	@SerializedName("index")
	private int dockedPointIndex;

	/**
	 * The shape that shapeChanged redraws; it is null with the no-argument and docking
	 * constructors, so setters on those objects notify no one.
	 */
	private transient Shape shape = null;

	private transient Shape dockedToShape;

	public TextInfo() {
	}

	public TextInfo(Shape shape) {
		this.shape = shape;
	}

	public TextInfo(Shape dock, int index) {
		// Goes through the setter so that the id matches the shape.
		setDockedToShape(dock);
		setDockedPointIndex(index);
	}

	public TextInfo(TextInfo info) {
		set(info);
	}

	public void set(TextInfo info) {
		this.text = info.text;
		this.fontName = info.fontName;
		this.fontSize = info.fontSize;
		this.color = info.color;
		// Copies the reference, so both objects share one RectF, and an in-place change to one's
		// bounds shows in the other.
		this.rect = info.rect;
		this.bold = info.bold;
		this.italic = info.italic;
		this.underline = info.underline;
		this.valign = info.valign;
		this.halign = info.halign;
		this.dockedToShape = info.dockedToShape;
		this.dockedToShapeId = info.dockedToShapeId;
		this.dockedPointIndex = info.dockedPointIndex;
		// The copy notifies the same owner shape; set itself triggers no redraw.
		this.shape = info.shape;
	}

	private void shapeChanged() {
		// Silently skipped when there is no owner, the owner has no diagram, or the diagram has no
		// display service.
		if (shape != null) {
			if (shape.getDiagram() != null && shape.getDiagram().getDisplayService() != null)
				shape.getDiagram().getDisplayService().shapeChanged(shape);
		}
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		shapeChanged();
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
		shapeChanged();
	}

	public float getFontSize() {
		return fontSize;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
		shapeChanged();
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		shapeChanged();
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
		shapeChanged();
	}

	public boolean isItalic() {
		return italic;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
		shapeChanged();
	}

	public boolean isUnderline() {
		return underline;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
		shapeChanged();
	}

	public VAlign getValign() {
		return valign;
	}

	public void setValign(VAlign valign) {
		this.valign = valign;
		shapeChanged();
	}

	public HAlign getHalign() {
		return halign;
	}

	public void setHalign(HAlign halign) {
		this.halign = halign;
		shapeChanged();
	}

	public Shape getDockedToShape() {
		return dockedToShape;
	}

	public void setDockedToShape(Shape dock) {
		dockedToShape = dock;
		// Keeps the id in step with the reference; passing null clears both.
		dockedToShapeId = (dockedToShape != null) ? dockedToShape.getId() : null;
	}

	public int getDockedPointIndex() {
		return dockedPointIndex;
	}

	public void setDockedPointIndex(int dockedPointIndex) {
		this.dockedPointIndex = dockedPointIndex;
	}

}
