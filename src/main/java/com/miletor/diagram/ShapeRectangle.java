package com.miletor.diagram;

import android.graphics.PointF;
import android.graphics.RectF;

import com.miletor.diagrafo.util.Geometry;

public class ShapeRectangle extends Shape {

    public ShapeRectangle(RectF boundaries) {
        super();
        this.center = new PointF(boundaries.centerX(), boundaries.centerY());
        this.width = boundaries.width();
        this.height = boundaries.height();
        update();
    }

    public ShapeRectangle(PointF center, float width, float height) {
        super();
        this.center = new PointF(center.x, center.y);
        this.width = width;
        this.height = height;
        update();
    }

    public ShapeRectangle(ShapeRectangle original) {
        super(original); //copy all common fields
        update();
    }

    /**
     * Eight snap points go from the top-left corner down the left side, along the bottom, up the
     * right side and back along the top. Each corner is followed by an edge midpoint.
     */
    public void update() {
        super.update();
        RectF boundingBox = getBoundingBox();
        float left = boundingBox.left;
        float right = boundingBox.right;
        float top = boundingBox.top;
        float bottom = boundingBox.bottom;

        this.snapPoints = new PointF[8];
        this.snapPoints[0] = new PointF(left, top);
        this.snapPoints[1] = new PointF(left, center.y);
        this.snapPoints[2] = new PointF(left, bottom);
        this.snapPoints[3] = new PointF(center.x, bottom);
        this.snapPoints[4] = new PointF(right, bottom);
        this.snapPoints[5] = new PointF(right, center.y);
        this.snapPoints[6] = new PointF(right, top);
        this.snapPoints[7] = new PointF(center.x, top);
    }

    public boolean containsPoint(PointF p){
        // Strict bounds: the border is outside. With centre 0 and width 10, x = 4.9 is inside and
        // x = 5 is not.
        return (Math.abs(p.x - this.center.x) < this.getWidth() / 2) && (Math.abs(p.y - this.center.y) < this.getHeight() / 2);
    }

    public PointF intersectionWithSegment(PointF source, PointF target) {
        RectF boundingBox = getBoundingBox();
        return Geometry.lineIntersectsRectangle(source, target, boundingBox);
    }

    /**
     * Make 4 points - corners of the given rectangle, as points for polyline.
     * The first point is same as the last point of the result.
     */
    public static PointF[] get4Points(RectF boundaries) {
        PointF left_top = new PointF(boundaries.left, boundaries.top);
        PointF right_top = new PointF(boundaries.right, boundaries.top);
        PointF right_bottom = new PointF(boundaries.right, boundaries.bottom);
        PointF left_bottom = new PointF(boundaries.left, boundaries.bottom);
        PointF points [] = {left_top, right_top, right_bottom, left_bottom, left_top};
        return points;
    }

    /**
     * Make 8 points - corners and centers of the given rectangle, as points for polyline.
     * The first point is same as the last point of the result.
     */
    public static PointF[] get8Points(RectF boundaries) {
        // As in get4Points, the same object a starts and ends the array.
        float cx = boundaries.left + boundaries.width() / 2;
        float cy = boundaries.top + boundaries.height() / 2;
        PointF a = new PointF(boundaries.left, boundaries.top);
        PointF b = new PointF(cx, boundaries.top);
        PointF c = new PointF(boundaries.right, boundaries.top);
        PointF d = new PointF(boundaries.right, cy);
        PointF e = new PointF(boundaries.right, boundaries.bottom);
        PointF f = new PointF(cx, boundaries.bottom);
        PointF g = new PointF(boundaries.left, boundaries.bottom);
        PointF h = new PointF(boundaries.left, cy);
        PointF points [] = {a, b, c, d, e, f, g, h, a};
        return points;
    }

}
