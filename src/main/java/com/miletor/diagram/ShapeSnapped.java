/*
 * Models a shape defined by a polyline of points that owns three text boxes, placed at its center,
 * its first point and its last point. The constructor sizes the shape from the points' bounding
 * box and then creates the boxes. After loading, the box references are rebuilt from the stored
 * ids by initTextBoxes or updateTextBoxReferences. onRemoved takes the boxes out of the diagram
 * along with the shape, and setDiagram puts them back, so undoing a removal restores the labels
 * too. Hit testing checks each segment against a widened box.
 */
package com.miletor.diagram;

import android.graphics.PointF;
import android.graphics.RectF;

import com.miletor.diagrafo.util.ArrayUtils;
import com.miletor.diagrafo.util.Geometry;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.UUID;

public class ShapeSnapped
	extends Shape
	implements Shape.PositionListener {

	/**
	 * Serialized ids of the attached shapes; the Shape references below are transient, so only
	 * these ids persist.
	 */
	@SerializedName("shapeFrom")
	protected UUID mShapeFromId;

	@SerializedName("shapeTo")
	protected UUID mShapeToId;

	@SerializedName("shapeFromSnapPointIndex")
	protected int mShapeFromSnapPointIndex = NO_POINT_INDEX;

	@SerializedName("shapeToSnapPointIndex")
	protected int mShapeToSnapPointIndex = NO_POINT_INDEX;

	protected PointF[] points;

	protected transient Shape mShapeFrom;
	protected transient Shape mShapeTo;

	/**
	 * Ids persisted for the three boxes; initTextBoxes looks a box up by a non-null id instead of
	 * creating a new one.
	 */
	protected UUID centerTextBoxId;
	protected UUID startTextBoxId;
	protected UUID endTextBoxId;

	/**
	 * Transient. After loading, initTextBoxes or updateTextBoxReferences rebuild these from the
	 * ids.
	 */
	protected transient TextBox centerTextBox;
	protected transient TextBox startTextBox;
	protected transient TextBox endTextBox;

	public ShapeSnapped(Diagram diagram, PointF[] points) {
		// Calls Shape's setDiagram rather than the override here, because the override would run
		// initTextBoxes before points and center are set.
		super.setDiagram(diagram);
		setDefaults();
		this.points = ArrayUtils.createCopiedArray(points);
		// Example: points (0,0) and (10,4) give width 10, height 4 and center (5,2).
		RectF r = Geometry.findBoundingBox(points);
		this.width = r.width();
		this.height = r.height();
		this.center = new PointF(r.centerX(), r.centerY());
		// Runs last because the boxes are placed at center, points[0] and the last point.
		initTextBoxes();
	}

	public ShapeSnapped(ShapeSnapped shape) {
		super(shape);
	}

	public Shape getShapeFrom() {
		return mShapeFrom;
	}

	public UUID getShapeFromId() {
		return mShapeFromId;
	}

	public Shape getShapeTo() {
		return mShapeTo;
	}

	public UUID getShapeToId() {
		return mShapeToId;
	}

	public UUID getCenterTextBoxId() {
		return centerTextBoxId;
	}

	public UUID getStartTextBoxId() {
		return startTextBoxId;
	}

	public UUID getEndTextBoxId() {
		return endTextBoxId;
	}

	@Override
	public TextInfo getTextInfo() {
		// Delegates to the center box, so it throws NullPointerException until the boxes are set
		// up.
		return centerTextBox.getTextInfo();
	}

	public TextInfo getStartTextInfo() {
		return startTextBox.getTextInfo();
	}

	public TextInfo getEndTextInfo() {
		return endTextBox.getTextInfo();
	}

	/**
	 * The boxes that onRemoved took out of the diagram, to come back with this shape. A box that
	 * was removed on its own comes back through its own undo.
	 */
	protected transient ArrayList<TextBox> removedTextBoxes;

	/**
	 * A non-null centerTextBox marks the boxes as done, so they are created or looked up only
	 * once. A shape that comes back brings back the boxes that onRemoved took out.
	 */
	@Override
	public void setDiagram(Diagram diagram) {
		super.setDiagram(diagram);
		if (centerTextBox == null)
			initTextBoxes();
		else if (removedTextBoxes != null) {
			for (TextBox box : removedTextBoxes)
				diagram.add(box);
			removedTextBoxes = null;
		}
	}

	@Override
	public void onRemoved() {
		super.onRemoved();
		// Reuses an existing list, so boxes collected by an earlier removal and not yet restored
		// are kept.
		if (removedTextBoxes == null)
			removedTextBoxes = new ArrayList<TextBox>();
		for (TextBox box : new TextBox[] { centerTextBox, startTextBox, endTextBox })
			if (diagram.remove(box))
				removedTextBoxes.add(box);
	}

	/**
	 * Does nothing once centerTextBox is set. For each box, a stored id means a loaded shape, and
	 * the box is looked up in the diagram. With no id, a new box is created, its id recorded and
	 * the box added to the diagram. Needs the diagram set and at least one point.
	 */
	protected void initTextBoxes() {
		if (centerTextBox == null) {
			if (centerTextBoxId != null)
				centerTextBox = (TextBox) diagram.find(centerTextBoxId);
			else {
				centerTextBox = new TextBox(center);
				centerTextBoxId = centerTextBox.getId();
				diagram.add(centerTextBox);
			}

			if (startTextBoxId != null)
				startTextBox = (TextBox) diagram.find(startTextBoxId);
			else {
				startTextBox = new TextBox(points[0]);
				startTextBoxId = startTextBox.getId();
				diagram.add(startTextBox);
			}

			if (endTextBoxId != null)
				endTextBox = (TextBox) diagram.find(endTextBoxId);
			else {
				endTextBox = new TextBox(points[points.length - 1]);
				endTextBoxId = endTextBox.getId();
				diagram.add(endTextBox);
			}
		}
	}

	/**
	 * Unlike initTextBoxes, only fills references that are still null, using ids already stored,
	 * and never creates boxes; a missing id leaves its box null.
	 */
	public void updateTextBoxReferences() {
		if (centerTextBoxId != null && centerTextBox == null) {
			centerTextBox = (TextBox) diagram.find(centerTextBoxId);
		}

		if (startTextBoxId != null && startTextBox == null) {
			startTextBox = (TextBox) diagram.find(startTextBoxId);
		}

		if (endTextBoxId != null && endTextBox == null) {
			endTextBox = (TextBox) diagram.find(endTextBoxId);
		}
	}

	/**
	 * Maps 0x000 to the center box, 0x100 to the start box and 0x200 to the end box; any other
	 * value selects nothing.
	 */
	public void select(int box) {
		switch (box) {
			case 0x000:
				display.selectShape(centerTextBox);
				break;
			case 0x100:
				display.selectShape(startTextBox);
				break;
			case 0x200:
				display.selectShape(endTextBox);
				break;
		}
	}

	@Override
	public void positionChanged(Shape shape, float dx, float dy) {
		// The moved shape and the offsets are ignored; the whole shape is re-snapped and then
		// changed() is called.
		snapPoints();
		changed();
	}


	public void snapPoints() {
	}

	@Override
	public boolean containsPoint(PointF point) {
		boolean xOk, yOk;

		// The cast truncates: a stroke width of 1.75 gives 3.5 and so a tolerance of 3.
		int tolerance = (int)(2 * strokeWidth);

		// Each pair of neighbouring points forms one segment; with fewer than two points there is
		// no segment and the result is false.
		for (int i = 0; i < points.length - 1; ++i) {
			xOk = yOk = false;

			// Orders the segment's ends on each axis, so either direction of the segment gives the
			// same range.
			if (points[i].x < points[i + 1].x) {
				if (points[i].x - tolerance < point.x && point.x < points[i + 1].x + tolerance) {
					xOk = true;
				}
			} else if (points[i + 1].x - tolerance < point.x && point.x < points[i].x + tolerance) {
				xOk = true;
			}

			if (points[i].y < points[i + 1].y) {
				if (points[i].y - tolerance < point.y && point.y < points[i + 1].y + tolerance) {
					yOk = true;
				}
			} else if (points[i + 1].y - tolerance < point.y && point.y < points[i].y + tolerance) {
				yOk = true;
			}

			// The point must fall inside the segment's bounding box widened by tolerance on both
			// axes, not merely near the line. With tolerance 6 and segment (0,0)-(10,10), the
			// point (0,10) passes even though it lies about 7 from the line.
			if (xOk && yOk) {
				return true;
			}
		}

		return false;
	}
}
