package com.miletor.diagram;

import android.graphics.PointF;
import android.graphics.RectF;

import com.miletor.diagrafo.util.ArrayUtils;
import com.miletor.diagrafo.util.Geometry;

public class ShapeEvent extends Shape {

    public ShapeEvent(RectF boundaries) {
        super();
        this.center = new PointF(boundaries.centerX(), boundaries.centerY());
        this.width = boundaries.width();
        this.height = boundaries.height();
        update();
    }

    public ShapeEvent(PointF center, float width, float height) {
        super();
        this.center = new PointF(center.x, center.y);
        this.width = width;
        this.height = height;
        update();
    }

    public ShapeEvent(ShapeEvent original) {
        super(original); //copy all common fields
        update();
    }

    /**
     * The snap points, closed with the first one, are the polygon for intersectionWithSegment, so
     * each entry must neighbour the next along the outline. With width 80, w4 is 20, so the top
     * and bottom points sit 20 either side of centre.
     */
    public void update() {
        super.update();
        float w4 = getWidth()/4;
        this.snapPoints = new PointF[8];
        this.snapPoints[0] = new PointF(center.x, center.y + height/2);
        this.snapPoints[1] = new PointF(center.x - w4, center.y + height/2);
        this.snapPoints[2] = new PointF(center.x - width/2, center.y);
        this.snapPoints[3] = new PointF(center.x - w4, center.y - height/2);
        this.snapPoints[4] = new PointF(center.x, center.y - height/2);
        this.snapPoints[5] = new PointF(center.x + w4, center.y - height/2);
        this.snapPoints[6] = new PointF(center.x + width/2, center.y);
        this.snapPoints[7] = new PointF(center.x + w4, center.y + height/2);
    }

    /**
     * Uses the full bounding box, so the areas beside the pointed left and right ends also count
     * as inside.
     */
    public boolean containsPoint(PointF p){
        RectF boundingBox = getBoundingBox();
        PointF a = new PointF(boundingBox.left, boundingBox.top);
        PointF b = new PointF(boundingBox.right, boundingBox.bottom);
        return p.x >= a.x && p.y >= a.y && p.x < b.x && p.y < b.y;
    }

    public PointF intersectionWithSegment(PointF source, PointF target) {
        return Geometry.lineIntersectsPolygon(source, target, ArrayUtils.add(snapPoints, snapPoints[0]));
    }

}
