/*
 * A diamond kept as a center, width and height, with its four tips as snap points. Containment
 * uses the bounding box. Segment intersection builds a closed polygon from the snap points,
 * reordered so that neighbouring tips follow one another.
 */
package com.miletor.diagram;

import android.graphics.PointF;
import android.graphics.RectF;

import com.miletor.diagrafo.util.Geometry;

public class ShapeRhomus extends Shape {

    public ShapeRhomus(RectF boundaries) {
        super();
        this.center = new PointF(boundaries.centerX(), boundaries.centerY());
        this.width = boundaries.width();
        this.height = boundaries.height();
        update();
    }

    public ShapeRhomus(PointF center, float width, float height) {
        super();
        this.center = new PointF(center.x, center.y);
        this.width = width;
        this.height = height;
        update();
    }

    public ShapeRhomus(ShapeRhomus original) {
        super(original); //copy all common fields
        update();
    }

    /**
     * Stored as bottom, right, left, top; saved connectors refer to these indexes.
     */
    public void update() {
        super.update();
        float cwh = width / 2;
        float chh = height / 2;
        // With center (0, 0), width 80 and height 40, the tips are (0, 20), (40, 0), (-40, 0) and
        // (0, -20).
        this.snapPoints = new PointF[4];
        this.snapPoints[0] = new PointF(center.x, center.y + chh);
        this.snapPoints[1] = new PointF(center.x + cwh, center.y);
        this.snapPoints[2] = new PointF(center.x - cwh, center.y);
        this.snapPoints[3] = new PointF(center.x, center.y - chh);
    }

    /**
     * This tests the bounding box, not the diamond. Points on the left or top edge count as
     * inside, and points on the right or bottom edge do not.
     */
    public boolean containsPoint(PointF p){
        RectF boundingBox = getBoundingBox();
        PointF a = new PointF(boundingBox.left, boundingBox.top);
        PointF b = new PointF(boundingBox.right, boundingBox.bottom);
        return p.x >= a.x && p.y >= a.y && p.x < b.x && p.y < b.y;
    }

    public PointF intersectionWithSegment(PointF source, PointF target) {
        // the outline in order round the diamond, back to its first corner
        PointF[] outline = { snapPoints[0], snapPoints[1], snapPoints[3], snapPoints[2], snapPoints[0] };
        // The stored order would jump straight from the right tip (index 1) to the left tip (index
        // 2), so indexes 3 and 2 are swapped to keep neighbouring tips adjacent.
        return Geometry.lineIntersectsPolygon(source, target, outline);
    }
}
