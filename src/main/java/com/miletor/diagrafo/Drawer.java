/*
 * Renders diagram shapes onto an Android Canvas. draw picks one routine by the shape's runtime
 * type. Most routines copy the shape's own Paint into the shared paint field, build a Path from
 * the shape's center, width and height, and then lay out the shape's text through drawText.
 * Connectors are drawn as a polyline with decorated ends; those end helpers read the same paint
 * field, so it must be set before they run. The selection and text paints are built once and
 * restyled or reused on every call, so one Drawer draws one shape at a time.
 */
package com.miletor.diagrafo;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout.Alignment;
import android.text.TextPaint;

import com.miletor.diagrafo.util.Geometry;
import com.miletor.diagram.Shape;
import com.miletor.diagram.Shape.StrokeStyle;
import com.miletor.diagram.ShapeActor;
import com.miletor.diagram.ShapeConnector;
import com.miletor.diagram.ShapeConnector.LineEnding;
import com.miletor.diagram.ShapeDatabase;
import com.miletor.diagram.ShapeEllipse;
import com.miletor.diagram.ShapeEvent;
import com.miletor.diagram.ShapeHandwritten;
import com.miletor.diagram.ShapeNote;
import com.miletor.diagram.ShapeParallelogram;
import com.miletor.diagram.ShapeRectangle;
import com.miletor.diagram.ShapeRhomus;
import com.miletor.diagram.TextBox;
import com.miletor.diagram.TextInfo;

public class Drawer {
	public static final int TEXT_MARGIN = 10;
	/**
	 * Paint for the shape currently being drawn. Each shape routine except drawTextBox reassigns
	 * it, and the line-end helpers read it instead of taking a parameter.
	 */
	private Paint paint;
	/**
	 * The only paint created at its declaration. The other selection paints are created in the
	 * constructor before their style methods run, because those methods dereference the fields.
	 */
	private Paint selectionCirclePaint = new Paint();
	private Paint selectionPaint;
	private Paint highlightedSelectionPaint;
	private Paint highlightSelectionCirclePaint;
	/**
	 * Shared by every text draw and restyled from the shape's TextInfo on each call to
	 * applyTextPaintStyle.
	 */
	private TextPaint textPaint;

	public Drawer() {
		applySelectionCirclePaintStyle();
		selectionPaint = new Paint();
		applySelectionRectPaintStyle();
		highlightedSelectionPaint = new Paint();
		applyHighlightedSelectionRectPaintStyle();
		highlightSelectionCirclePaint = new Paint();
		applyHighlightedSelectionCirclePaintStyle();
		textPaint = new TextPaint();
	}

	/**
	 * The first matching instanceof branch wins, so a shape matching several of these types gets
	 * only the earliest routine. A shape matching none draws nothing, but its selection frame can
	 * still be drawn.
	 */
	public void draw(Shape shape, Canvas canvas) {
		boolean connector = shape instanceof ShapeConnector;
		if (shape instanceof ShapeEllipse) {
			drawEllipse(shape, canvas);
		} else if (shape instanceof TextBox) {
			drawTextBox(shape, canvas);
		} else if (shape instanceof ShapeActor) {
			drawActor(shape, canvas);
		} else if (shape instanceof ShapeRectangle) {
			drawRectangle(shape, canvas);
		} else if (shape instanceof ShapeEvent) {
			drawEvent(shape, canvas);
		} else if (shape instanceof ShapeDatabase) {
			drawDatabase(shape, canvas);
		} else if (shape instanceof ShapeRhomus) {
			drawRhombus(shape, canvas);
		} else if (shape instanceof ShapeParallelogram) {
			drawParallelogram(shape, canvas);
		} else if (shape instanceof ShapeNote) {
			drawNote(shape, canvas);
		} else if (shape instanceof ShapeHandwritten) {
			drawHandwritten((ShapeHandwritten)shape, canvas);
		} else if (connector) {
			drawConnector((ShapeConnector) shape, canvas);
		}

		// Connectors show their selection as control points inside drawConnector, so the bounding
		// frame is skipped for them.
		if (shape.isSelected() && !connector) {
			drawSelectionRect(shape, canvas);
		}
	}

	/**
	 * Configures any Paint as a round-capped, anti-aliased stroke in the shape's color and width.
	 * Dotted uses 3px on and 6px off, and Dashed uses 21px on and 12px off. Any other style leaves
	 * the paint's existing path effect as it was.
	 */
	public static void applyPaintStyle(Shape shape, Paint paint) {
		paint.setColor(shape.getStrokeColor());
		paint.setStrokeCap(Cap.ROUND);
		paint.setStrokeJoin(Join.ROUND);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(shape.getStrokeWidth());
		paint.setAntiAlias(true);
		if (shape.getStrokeStyle() == StrokeStyle.Solid) {
			paint.setPathEffect(null);
		}
		if (shape.getStrokeStyle() == StrokeStyle.Dotted) {
			paint.setPathEffect(new DashPathEffect(new float[] { 3, 6 }, 0));
		}
		if (shape.getStrokeStyle() == StrokeStyle.Dashed) {
			paint.setPathEffect(new DashPathEffect(new float[] { 21, 12 }, 0));
		}
	}

	private void applySelectionCirclePaintStyle() {
		selectionCirclePaint.setColor(Color.BLACK);
		selectionCirclePaint.setStyle(Style.FILL);
		selectionCirclePaint.setAntiAlias(true);
	}

	/**
	 * Highlighted variants use opaque green so a highlighted selection stands out from the normal
	 * black one.
	 */
	private void applyHighlightedSelectionCirclePaintStyle() {
		highlightSelectionCirclePaint.setColor(Color.argb(255, 0, 200, 0));
		highlightSelectionCirclePaint.setStyle(Style.FILL);
		highlightSelectionCirclePaint.setAntiAlias(true);
	}

	private void applySelectionRectPaintStyle() {
		selectionPaint.setColor(Color.BLACK);
		selectionPaint.setStrokeCap(Cap.ROUND);
		selectionPaint.setStrokeJoin(Join.ROUND);
		selectionPaint.setStyle(Style.STROKE);
		selectionPaint.setStrokeWidth(3);
		selectionPaint.setPathEffect(new DashPathEffect(new float[] { 3, 6 }, 0));
		selectionPaint.setAntiAlias(true);
	}

	/**
	 * Same dash pattern as the normal selection frame, but 5px wide instead of 3px.
	 */
	private void applyHighlightedSelectionRectPaintStyle() {
		highlightedSelectionPaint.setColor(Color.argb(255, 0, 200, 0));
		highlightedSelectionPaint.setStrokeCap(Cap.ROUND);
		highlightedSelectionPaint.setStrokeJoin(Join.ROUND);
		highlightedSelectionPaint.setStyle(Style.STROKE);
		highlightedSelectionPaint.setStrokeWidth(5);
		highlightedSelectionPaint.setPathEffect(new DashPathEffect(new float[] { 3, 6 }, 0));
		highlightedSelectionPaint.setAntiAlias(true);
	}

	/**
	 * Bold and italic are combined into one of four Typeface styles. The font size is applied
	 * last, on the same reused textPaint.
	 */
	private void applyTextPaintStyle(TextInfo textinfo) {
		textPaint.setColor(textinfo.getColor());
		textPaint.setUnderlineText(textinfo.isUnderline());
		if (textinfo.isItalic()) {
			if (textinfo.isBold()) {
				textPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD_ITALIC));
			} else {
				textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
			}
		} else {
			if (textinfo.isBold()) {
				textPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
			} else
				textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		}
		textPaint.setTextSize(textinfo.getFontSize());
	}

	/**
	 * Lays the text out to the shape's width and positions it vertically inside the shape's
	 * bounds. Null TextInfo, null text and empty text all return without drawing.
	 */
	private void drawText(Shape shape, Canvas canvas) {
		if (shape.getTextInfo() == null) {
			return;
		}
		TextInfo textinfo = shape.getTextInfo();
		if (textinfo.getText() == null || textinfo.getText().length() < 1) {
			return;
		}
		applyTextPaintStyle(textinfo);
		// If the horizontal alignment matches none of the three cases, align stays null when it is
		// handed to the layout.
		Alignment align = null;
		switch (textinfo.getHalign()) {
		case Left:
			align = Alignment.ALIGN_NORMAL;
			break;
		case Center:
			align = Alignment.ALIGN_CENTER;
			break;
		case Right:
			align = Alignment.ALIGN_OPPOSITE;
			break;
		}

		// Wrap width is the shape width truncated to int, with line spacing multiplier 1, extra
		// spacing 0, and no font padding. The layout height h therefore depends on how many lines
		// the wrap produces.
		DynamicLayout textLayout = new DynamicLayout(textinfo.getText(), textPaint, (int) shape.getWidth(), align, 1,
				0, false);
		float h = textLayout.getHeight(), ypos = 0;

		// ypos is the top of the text block. With center y 100, shape height 80 and h 30: Top
		// gives 60 (the shape's top edge), Middle gives 85 (centered on 100), and Bottom gives 110
		// (so the text ends at 140, the shape's bottom). Text taller than the shape spills outside
		// it.
		switch (textinfo.getValign()) {
		case Top:
			ypos = shape.getCenter().y - shape.getHeight() / 2;
			break;
		case Middle:
			ypos = shape.getCenter().y - h / 2;
			break;
		case Bottom:
			ypos = shape.getCenter().y + shape.getHeight() / 2 - h;
			break;
		}

		// The layout draws at the origin, so the canvas is translated to the shape's left edge and
		// ypos. save and restore keep that translation from shifting later drawing.
		canvas.save();
		canvas.translate(shape.getCenter().x - shape.getWidth() / 2, ypos);
		textLayout.draw(canvas);
		canvas.restore();
	}

	/**
	 * Draws a 10px dot on each snap point of a selected connector. It is green when the connector
	 * is highlighted and nothing is drawn when there are no snap points.
	 */
	private void drawControlPoint(ShapeConnector shape, Canvas canvas) {
		Paint p = selectionCirclePaint;
		float r = 10;
		if (shape.isHighlighted()) {
			p = highlightSelectionCirclePaint;
		}
		if (shape.getSnapPoints() == null) {
			return;
		}
		for (int i = 0; i < shape.getSnapPoints().length; i++) {
			canvas.drawCircle(shape.getSnapPoints()[i].x, shape.getSnapPoints()[i].y, r, p);
		}
	}

	/**
	 * Needs at least two points, because the end angles read points[1] and points[length-2]. paint
	 * is set first because drawLineEnd and its helpers draw with it.
	 */
	private void drawConnector(ShapeConnector shape, Canvas canvas) {
		paint = shape.getPaint();
		PointF[] points = shape.getPoints();
		Path p = new Path();
		p.moveTo(points[0].x, points[0].y);

		for (int i = 1; i < points.length; i++) {
			p.lineTo(points[i].x, points[i].y);
		}

		canvas.drawPath(p, paint);
		// The end-line ending is placed at the first point, oriented by the first segment. The
		// start-line ending is placed at the last point, oriented by the last segment.
		float angle = Geometry.angleInRadians(points[0], points[1], false);

		drawLineEnd(points[0], angle, shape.getEndLineEnding(), canvas);

		angle = Geometry.angleInRadians(points[points.length - 1], points[points.length - 2], false);

		drawLineEnd(points[points.length - 1], angle, shape.getStartLineEnding(), canvas);

		if (shape.isSelected()) {
			drawControlPoint(shape, canvas);
		}
	}

	/**
	 * Ending values not listed here draw nothing, and a null ending makes the switch throw.
	 */
	private void drawLineEnd(PointF point, float angle, LineEnding type, Canvas canvas) {
		switch (type) {
		case Arrow:
			drawArrow(point, angle, canvas);
			break;
		case Triangle:
			drawTriangle(point, angle, canvas);
			break;
		case Diamond:
			drawDiamond(point, angle, canvas);
			break;
		case Circle:
			drawCircle(point, angle, canvas);
			break;
		case Fork:
			drawFork(point, angle, canvas);
			break;
		case Cross:
			drawCross(point, angle, canvas);
			break;
		}
	}

	/**
	 * The end decorations are defined as if the line ran along +x from the end point, then passed
	 * to Geometry.rotatePoint with the end point and angle. Here that is a 20px bar set 20px along
	 * the line.
	 */
	private void drawCross(PointF start, float angle, Canvas canvas) {
		PointF up = Geometry.rotatePoint(start, angle, new PointF(start.x + 20, start.y - 10));
		PointF down = Geometry.rotatePoint(start, angle, new PointF(start.x + 20, start.y + 10));

		Path path = new Path();
		path.moveTo(up.x, up.y);
		path.lineTo(down.x, down.y);
		canvas.drawPath(path, paint);
	}

	/**
	 * Two points 10px either side of the end point converge 20px along the line, forming a
	 * three-pronged foot.
	 */
	private void drawFork(PointF start, float angle, Canvas canvas) {
		PointF up = Geometry.rotatePoint(start, angle, new PointF(start.x, start.y - 10));
		PointF c = Geometry.rotatePoint(start, angle, new PointF(start.x + 20, start.y));
		PointF down = Geometry.rotatePoint(start, angle, new PointF(start.x, start.y + 10));

		Path path = new Path();
		path.moveTo(up.x, up.y);
		path.lineTo(c.x, c.y);
		path.lineTo(down.x, down.y);
		canvas.drawPath(path, paint);
	}

	/**
	 * A 20px-radius circle centered on the end point itself, so the angle is not used.
	 */
	private void drawCircle(PointF start, float angle, Canvas canvas) {
		Path p = new Path();
		p.addCircle(start.x, start.y, 20, Path.Direction.CW);
		canvas.drawPath(p, paint);
	}

	/**
	 * Four corners: the end point, two side points 20px along and 10px out, and a far tip 40px
	 * along, making a 40 by 20 diamond.
	 */
	private void drawDiamond(PointF start, float angle, Canvas canvas) {
		PointF up = Geometry.rotatePoint(start, angle, new PointF(start.x + 20, start.y - 10));
		PointF down = Geometry.rotatePoint(start, angle, new PointF(start.x + 20, start.y + 10));

		PointF end = Geometry.rotatePoint(start, angle, new PointF(start.x + 40, start.y));

		Path path = new Path();
		path.moveTo(up.x, up.y);
		path.lineTo(start.x, start.y);
		path.lineTo(down.x, down.y);
		path.lineTo(end.x, end.y);
		path.lineTo(up.x, up.y);

		canvas.drawPath(path, paint);
	}

	/**
	 * An open V with its tip at the end point and arms 20px back and 10px to each side.
	 */
	private void drawArrow(PointF p, float angle, Canvas canvas) {
		PointF up = Geometry.rotatePoint(p, angle, new PointF(p.x + 20, p.y - 10));
		PointF down = Geometry.rotatePoint(p, angle, new PointF(p.x + 20, p.y + 10));

		Path path = new Path();
		path.moveTo(up.x, up.y);
		path.lineTo(p.x, p.y);
		path.lineTo(down.x, down.y);
		canvas.drawPath(path, paint);
	}

	/**
	 * Same V as drawArrow, closed back to the first arm to form a triangle.
	 */
	private void drawTriangle(PointF p, float angle, Canvas canvas) {
		PointF up = Geometry.rotatePoint(p, angle, new PointF(p.x + 20, p.y - 10));
		PointF down = Geometry.rotatePoint(p, angle, new PointF(p.x + 20, p.y + 10));

		Path path = new Path();
		path.moveTo(up.x, up.y);
		path.lineTo(p.x, p.y);
		path.lineTo(down.x, down.y);
		path.lineTo(up.x, up.y);
		canvas.drawPath(path, paint);
	}

	/**
	 * Reads the stroke samples from getSnapPoints. An empty array fails at points[0], and a single
	 * point only produces a zero-length line.
	 */
	private void drawHandwritten(ShapeHandwritten shape, Canvas canvas) {
		PointF points[] = shape.getSnapPoints();
		if (points == null) {
			return;
		}

		Path path = new Path();
		paint = shape.getPaint();
		path.moveTo(points[0].x, points[0].y);
		int i;
		// smooth the stroke by curving through the midpoints of consecutive points
		for (i = 0; i < points.length - 1; i++) {
			path.quadTo(points[i].x, points[i].y, (points[i].x + points[i + 1].x) / 2,
					(points[i].y + points[i + 1].y) / 2);
		}
		path.lineTo(points[i].x, points[i].y);
		canvas.drawPath(path, paint);
	}

	/**
	 * The frame is grown by half the stroke width on every side so it surrounds the stroke rather
	 * than the bare bounds. With center x 100, width 60 and stroke 4, left is 100 − 30 − 2 = 68.
	 */
	private void drawSelectionRect(Shape shape, Canvas canvas) {
		Paint p = selectionPaint;
		if (shape.isHighlighted()) {
			p = highlightedSelectionPaint;
		}
		float left = shape.getCenter().x - shape.getWidth() / 2.0f - shape.getStrokeWidth() / 2.0f;
		float right = shape.getCenter().x + shape.getWidth() / 2.0f + shape.getStrokeWidth() / 2.0f;
		float top = shape.getCenter().y - shape.getHeight() / 2.0f - shape.getStrokeWidth() / 2.0f;
		float bottom = shape.getCenter().y + shape.getHeight() / 2.0f + shape.getStrokeWidth() / 2.0f;
		canvas.drawRect(left, top, right, bottom, p);
		p = selectionCirclePaint;
		if (shape.isHighlighted()) {
			p = highlightSelectionCirclePaint;
		}
		// Resizable shapes get eight 10px handles, at the four corners and the four edge midpoints
		// of the grown frame.
		if (shape.isResizable()) {
			float r = 10;
			canvas.drawCircle(left, top, r, p);
			canvas.drawCircle(left, shape.getCenter().y, r, p);
			canvas.drawCircle(left, bottom, r, p);
			canvas.drawCircle(shape.getCenter().x, bottom, r, p);
			canvas.drawCircle(right, bottom, r, p);
			canvas.drawCircle(right, shape.getCenter().y, r, p);
			canvas.drawCircle(right, top, r, p);
			canvas.drawCircle(shape.getCenter().x, top, r, p);
		}
	}

	private void drawNote(Shape shape, Canvas canvas) {
		paint = shape.getPaint();

		// k is the size of the folded corner, one fifth of the height, so a 50px-tall note has a
		// 10px fold.
		float k = shape.getHeight() / 5;
		float left = shape.getCenter().x - shape.getWidth() / 2;
		float right = shape.getCenter().x + shape.getWidth() / 2;
		float top = shape.getCenter().y - shape.getHeight() / 2;
		float bottom = shape.getCenter().y + shape.getHeight() / 2;

		Path p = new Path();
		// The outline starts at the fold's left end and runs around to cut the top-right corner
		// diagonally. The two moveTo segments that follow draw the fold's vertical and horizontal
		// creases.
		p.moveTo(right - k, top);
		p.lineTo(left, top);
		p.lineTo(left, bottom);
		p.lineTo(right, bottom);
		p.lineTo(right, top + k);
		p.lineTo(right - k, top);
		p.moveTo(right - k, top + k);
		p.lineTo(right - k, top);
		p.moveTo(right - k, top + k);
		p.lineTo(right, top + k);
		canvas.drawPath(p, paint);
		if (shape.getTextInfo() != null && shape.getTextInfo().getText() != null
				&& shape.getTextInfo().getText().length() > 0) {
			drawText(shape, canvas);
		}
	}

	private void drawParallelogram(Shape shape, Canvas canvas) {
		paint = shape.getPaint();

		// k is the horizontal slant, a quarter of the width. The top edge is shifted right by k
		// and the bottom edge shifted left by k, so both stay 3/4 of the width long.
		float k = shape.getWidth() / 4;
		float left = shape.getCenter().x - shape.getWidth() / 2;
		float right = shape.getCenter().x + shape.getWidth() / 2;
		float top = shape.getCenter().y - shape.getHeight() / 2;
		float bottom = shape.getCenter().y + shape.getHeight() / 2;

		Path p = new Path();
		p.moveTo(left + k, top);
		p.lineTo(left, bottom);
		p.lineTo(right - k, bottom);
		p.lineTo(right, top);
		p.lineTo(left + k, top);
		canvas.drawPath(p, paint);

		if (shape.getTextInfo() != null && shape.getTextInfo().getText() != null
				&& shape.getTextInfo().getText().length() > 0) {
			drawText(shape, canvas);
		}
	}

	private void drawRhombus(Shape shape, Canvas canvas) {
		paint = shape.getPaint();

		float left = shape.getCenter().x - shape.getWidth() / 2;
		float right = shape.getCenter().x + shape.getWidth() / 2;
		float top = shape.getCenter().y - shape.getHeight() / 2;
		float bottom = shape.getCenter().y + shape.getHeight() / 2;

		// The four vertices sit at the midpoints of the bounding box's edges.
		Path p = new Path();
		p.moveTo(shape.getCenter().x, top);
		p.lineTo(left, shape.getCenter().y);
		p.lineTo(shape.getCenter().x, bottom);
		p.lineTo(right, shape.getCenter().y);
		p.lineTo(shape.getCenter().x, top);

		canvas.drawPath(p, paint);
		if (shape.getTextInfo() != null && shape.getTextInfo().getText() != null
				&& shape.getTextInfo().getText().length() > 0) {
			drawText(shape, canvas);
		}
	}

	private void drawDatabase(Shape shape, Canvas canvas) {
		paint = shape.getPaint();

		// k is the height of the top ellipse and the bottom arc, one third of the shape height.
		// For a height of 90, k is 30 and the side walls start and end 15px inside the top and
		// bottom.
		float k = shape.getHeight() / 3;
		float left = shape.getCenter().x - shape.getWidth() / 2;
		float right = shape.getCenter().x + shape.getWidth() / 2;
		float top = shape.getCenter().y - shape.getHeight() / 2;
		float bottom = shape.getCenter().y + shape.getHeight() / 2;

		Path p = new Path();
		p.addOval(new RectF(left, top, right, top + k), Path.Direction.CW);
		p.moveTo(left, top + k / 2);
		p.lineTo(left, bottom - k / 2);
		p.moveTo(right, bottom - k / 2);
		p.lineTo(right, top + k / 2);
		// A sweep from 0 to 180 degrees covers the lower half of the bottom oval, so only the
		// visible front rim of the base is drawn.
		p.addArc(new RectF(left, bottom - k, right, bottom), 0, 180);
		canvas.drawPath(p, paint);
		if (shape.getTextInfo() != null && shape.getTextInfo().getText() != null
				&& shape.getTextInfo().getText().length() > 0) {
			drawText(shape, canvas);
		}
	}

	private void drawEvent(Shape shape, Canvas canvas) {
		paint = shape.getPaint();

		// A hexagon with points at mid-height on the left and right. The flat top and bottom edges
		// are inset by k, a quarter of the width, from each side.
		float k = shape.getWidth() / 4;
		float left = shape.getCenter().x - shape.getWidth() / 2;
		float right = shape.getCenter().x + shape.getWidth() / 2;
		float top = shape.getCenter().y - shape.getHeight() / 2;
		float bottom = shape.getCenter().y + shape.getHeight() / 2;

		Path p = new Path();
		p.moveTo(left + k, top);
		p.lineTo(left, shape.getCenter().y);
		p.lineTo(left + k, bottom);
		p.lineTo(right - k, bottom);
		p.lineTo(right, shape.getCenter().y);
		p.lineTo(right - k, top);
		p.lineTo(left + k, top);
		canvas.drawPath(p, paint);
		if (shape.getTextInfo() != null && shape.getTextInfo().getText() != null
				&& shape.getTextInfo().getText().length() > 0) {
			drawText(shape, canvas);
		}
	}

	/**
	 * Draws only the text, with no outline, and leaves the paint field untouched.
	 */
	private void drawTextBox(Shape shape, Canvas canvas) {
		drawText(shape, canvas);
	}

	private void drawRectangle(Shape shape, Canvas canvas) {
		paint = shape.getPaint();
		float left = shape.getCenter().x - shape.getWidth() / 2;
		float top = shape.getCenter().y - shape.getHeight() / 2;
		float right = shape.getCenter().x + shape.getWidth() / 2;
		float bottom = shape.getCenter().y + shape.getHeight() / 2;
		canvas.drawRect(left, top, right, bottom, paint);
		if (shape.getTextInfo() != null && shape.getTextInfo().getText() != null
				&& shape.getTextInfo().getText().length() > 0) {
			drawText(shape, canvas);
		}
	}

	/**
	 * Stick figure sized from the width. The head is r = width/2 across and tall, the spine runs
	 * from under the head to r above the bottom, the arms sit at 3/4 of the width below the top,
	 * and the legs reach the bottom corners. With top 0, width 40 and height 120: the head spans 0
	 * to 20, the spine 20 to 100, the arms sit at 30, and the legs run from 100 down to 120. No
	 * text is drawn.
	 */
	private void drawActor(Shape shape, Canvas canvas) {
		paint = shape.getPaint();

		float r = shape.getWidth() / 2;

		float top = shape.getCenter().y - shape.getHeight() / 2;
		float bottom = shape.getCenter().y + shape.getHeight() / 2;

		Path p = new Path();
		p.addOval(
				new RectF(shape.getCenter().x - r / 2, top, shape.getCenter().x + r / 2, top + r),
				Path.Direction.CW);
		p.moveTo(shape.getCenter().x, top + r);
		p.lineTo(shape.getCenter().x, bottom - r);

		float top2 = top + 3 * shape.getWidth() / 4;

		p.moveTo(shape.getCenter().x - r, top2);
		p.lineTo(shape.getCenter().x + r, top2);

		p.moveTo(shape.getCenter().x - shape.getWidth() / 2, bottom);
		p.lineTo(shape.getCenter().x, bottom - r);
		p.lineTo(shape.getCenter().x + shape.getWidth() / 2, bottom);

		canvas.drawPath(p, paint);
	}

	/**
	 * The oval fills the shape's bounding box, so equal width and height give a circle.
	 */
	private void drawEllipse(Shape shape, Canvas canvas) {
		paint = shape.getPaint();
		float centerX = shape.getCenter().x;
		float centerY = shape.getCenter().y;
		float halfWidth = shape.getWidth() / 2;
		float halfHeight = shape.getHeight() / 2;
		RectF oval = new RectF(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
		canvas.drawOval(oval, paint);
		if (shape.getTextInfo() != null && shape.getTextInfo().getText() != null
				&& shape.getTextInfo().getText().length() > 0) {
			drawText(shape, canvas);
		}
	}

}
