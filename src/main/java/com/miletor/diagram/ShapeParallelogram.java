package com.miletor.diagram;

import android.graphics.PointF;
import android.graphics.RectF;

import com.miletor.diagrafo.util.Geometry;

public class ShapeParallelogram extends Shape {

    public ShapeParallelogram(RectF boundaries) {
        super();
        this.center = new PointF(boundaries.centerX(), boundaries.centerY());
        this.width = boundaries.width();
        this.height = boundaries.height();
        update();
    }

    public ShapeParallelogram(PointF center, float width, float height) {
        super();
        this.center = new PointF(center.x, center.y);
        this.width = width;
        this.height = height;
        update();
    }

    public ShapeParallelogram(ShapeParallelogram original) {
        super(original); //copy all common fields
        update();
    }

    /**
     * The slant is a quarter of the width: the top edge is shifted right and the bottom edge left.
     * With width 80 at centre x 0, lt is -20, rt 40, rb 20, lb -40. ct2 = 40 - 60/2 = 10 and cb2 =
     * -10, the midpoints of the top and bottom edges.
     */
    public void update() {
        super.update();
        float w = width/4;
        float cl = center.x - width / 2;
        float cr = center.x + width / 2;
        float ct = center.y - height / 2;
        float cb = center.y + height / 2;

        PointF lt = new PointF(cl + w, ct);
        PointF rt = new PointF(cr, ct);
        PointF rb = new PointF(cr - w, cb);
        PointF lb = new PointF(cl, cb);
        PointF xct = new PointF(center.x,ct);
        PointF xcb = new PointF(center.x,cb);

        PointF ct2 = new PointF(cr - (rt.x - lt.x) / 2, ct);
        PointF cb2 = new PointF(cl + (rb.x - lb.x) / 2, cb);

        // lt repeats at the end to close the polygon used by intersectionWithSegment.
        PointF pg[] = {lt, xct, ct2, rt, rb, xcb, cb2, lb, lt};

        this.snapPoints = pg;
    }

    /**
     * Uses the bounding box, so the triangles beside the slanted sides count as inside.
     */
    public boolean containsPoint(PointF p){
        RectF boundingBox = getBoundingBox();
        PointF a = new PointF(boundingBox.left, boundingBox.top);
        PointF b = new PointF(boundingBox.right, boundingBox.bottom);
        return p.x >= a.x && p.y >= a.y && p.x < b.x && p.y < b.y;
    }

    public PointF intersectionWithSegment(PointF source, PointF target) {
        return Geometry.lineIntersectsPolygon(source, target, snapPoints);
    }

}
