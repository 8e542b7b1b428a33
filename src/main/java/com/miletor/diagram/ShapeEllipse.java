/*
 * An ellipse kept as a center, width and height, with four snap points at the ends of its axes.
 * Containment and segment intersection both pass a rotation angle of 0 to the shared geometry
 * helpers, so the ellipse is always axis-aligned.
 */
package com.miletor.diagram;

import android.graphics.PointF;
import android.graphics.RectF;

import com.miletor.diagrafo.util.Geometry;
import com.miletor.diagrafo.util.Intersection;
import com.miletor.diagrafo.util.Log;

import java.util.List;

public class ShapeEllipse extends Shape {

    public ShapeEllipse(RectF boundaries) {
        super();
        this.center = new PointF(boundaries.centerX(), boundaries.centerY());
        this.width = boundaries.width();
        this.height = boundaries.height();
        update();
    }

    public ShapeEllipse(PointF center, float width, float height) {
        super();
        this.center = new PointF(center.x, center.y);
        this.width = width;
        this.height = height;
        update();
    }

    public ShapeEllipse(ShapeEllipse original) {
        super(original); //copy all common fields
        update();
    }

    /**
     * Snap points run top, left, bottom, right. With center (100, 50), width 60 and height 40,
     * they are (100, 30), (70, 50), (100, 70) and (130, 50).
     */
    public void update() {
        super.update();
        float cl = center.x - width / 2;
        float cr = center.x + width / 2;
        float ct = center.y - height / 2;
        float cb = center.y + height / 2;
        this.snapPoints = new PointF[4];
        this.snapPoints[0] = new PointF(center.x, ct);
        this.snapPoints[1] = new PointF(cl, center.y);
        this.snapPoints[2] = new PointF(center.x, cb);
        this.snapPoints[3] = new PointF(cr, center.y);
    }

    public boolean containsPoint(PointF p){
        return Geometry.ellipseContainsPoint(center, width, height, 0, p);
    }

    /**
     * Only the first intersection in the returned list is used; when the list is empty the result
     * is null.
     */
    public PointF intersectionWithSegment(PointF source, PointF target) {
        float angle = 0;
        PointF intersection = null;
        List<PointF> intersections = Intersection.lineIntersectsEllipse(center, width, height, angle, source, target, true);
        int numb = intersections.size();
        if (numb > 0) {  // got it
            Log.d("%s intersect %d times", toDebugString(), numb);
            intersection = intersections.get(0);
        }
        return intersection;
    }

}
