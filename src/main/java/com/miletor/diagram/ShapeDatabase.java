/*
 * A database cylinder kept as a center, width and height, from which update derives seven snap
 * points. Each constructor sets those three values and then calls update, so snap points exist
 * once construction ends. Hit testing and segment intersection both use the plain bounding box
 * rather than the curved outline.
 */
package com.miletor.diagram;

import android.graphics.PointF;
import android.graphics.RectF;

import com.miletor.diagrafo.util.Geometry;

public class ShapeDatabase extends Shape {

    public ShapeDatabase(RectF boundaries) {
        super();
        this.center = new PointF(boundaries.centerX(), boundaries.centerY());
        this.width = boundaries.width();
        this.height = boundaries.height();
        update();
    }

    public ShapeDatabase(PointF center, float width, float height) {
        super();
        this.center = new PointF(center.x, center.y);
        this.width = width;
        this.height = height;
        update();
    }

    public ShapeDatabase(ShapeDatabase original) {
        super(original); //copy all common fields
        update();
    }

    public void update() {
        super.update();
        float w_half = width / 2f;
        float h_half = height / 2f;
        float cl = center.x - w_half;
        float cr = center.x + w_half;
        float ct = center.y - h_half;
        float cb = center.y + h_half;
        // The cap is a third of the height, and the side snap points sit halfway into the top and
        // bottom caps. With center y 0 and height 90, dbHead is 30: index 1 is at -45, indexes 0
        // and 2 at -30, index 3 at -15, indexes 4 and 6 at 30 and index 5 at 45.
        float dbHead = getHeight() / 3f;
        this.snapPoints = new PointF[7];
        this.snapPoints[0] = new PointF(cr, center.y - h_half + dbHead / 2);
        this.snapPoints[1] = new PointF(center.x, ct);
        this.snapPoints[2] = new PointF(cl, center.y - h_half + dbHead / 2);
        this.snapPoints[3] = new PointF(center.x, center.y - h_half + dbHead);
        this.snapPoints[4] = new PointF(cl, center.y + h_half - dbHead / 2);
        this.snapPoints[5] = new PointF(center.x, cb);
        this.snapPoints[6] = new PointF(cr, center.y + h_half - dbHead / 2);
    }

    /**
     * The box is half-open, so points on the left or top edge count as inside and points on the
     * right or bottom edge do not.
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
