/*
 * A note outline: a rectangle whose top-right corner is folded over. update derives ten snap
 * points from the center, width and height, and every constructor calls it. Hit testing and
 * segment intersection both use the full bounding box, so the folded corner makes no difference to
 * them.
 */
package com.miletor.diagram;

import android.graphics.PointF;
import android.graphics.RectF;

import com.miletor.diagrafo.util.Geometry;

public class ShapeNote extends Shape {

    public ShapeNote(RectF boundaries) {
        super();
        this.center = new PointF(boundaries.centerX(), boundaries.centerY());
        this.width = boundaries.width();
        this.height = boundaries.height();
        update();
    }

    public ShapeNote(PointF center, float width, float height) {
        super();
        this.center = new PointF(center.x, center.y);
        this.width = width;
        this.height = height;
        update();
    }

    public ShapeNote(ShapeNote original) {
        super(original); //copy all common fields
        update();
    }

    public void update() {
        super.update();
        // The fold size is a fifth of the height and is used on both axes. With center (0, 0),
        // width 100 and height 50, x is 10.
        float x = height/5;
        float cwh = width / 2;
        float chh = height / 2;
        this.snapPoints = new PointF[10];
        // Indexes 0 to 6 walk the top middle, top-left, left middle, bottom-left, bottom middle,
        // bottom-right and right middle points. Indexes 7 to 9 are the fold points: in the example
        // above, (50, -15) on the right edge, (40, -25) on the top edge and (40, -15) at the
        // fold's inner corner.
        this.snapPoints[0] = new PointF(center.x, center.y - chh);
        this.snapPoints[1] = new PointF(center.x - cwh, center.y - chh);
        this.snapPoints[2] = new PointF(center.x - cwh, center.y);
        this.snapPoints[3] = new PointF(center.x - cwh, center.y + chh);
        this.snapPoints[4] = new PointF(center.x, center.y + chh);
        this.snapPoints[5] = new PointF(center.x + cwh, center.y + chh);
        this.snapPoints[6] = new PointF(center.x + cwh, center.y);
        this.snapPoints[7] = new PointF(center.x + cwh, center.y - chh + x);
        this.snapPoints[8] = new PointF(center.x + cwh - x, center.y - chh);
        this.snapPoints[9] = new PointF(center.x + cwh - x, center.y - chh + x);
    }

    /**
     * The box is half-open: the left and top edges are inside, the right and bottom edges are not.
     */
    public boolean containsPoint(PointF p){
        RectF boundingBox = getBoundingBox();
        PointF a = new PointF(boundingBox.left, boundingBox.top);
        PointF b = new PointF(boundingBox.right, boundingBox.bottom);
        return p.x >= a.x && p.y >= a.y && p.x < b.x && p.y < b.y;
    }

    public PointF intersectionWithSegment(PointF source, PointF target) {
        RectF boundingBox = getBoundingBox();
        return Geometry.lineIntersectsRectangle(source, target, boundingBox);
    }
}
