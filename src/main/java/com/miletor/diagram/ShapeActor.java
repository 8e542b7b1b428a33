/*
 * An actor shape whose geometry is just its bounding box: each constructor sets center and size
 * from a rectangle, a point with dimensions, or a source actor, then update() rebuilds eight snap
 * points at the box corners and edge midpoints. Hit testing and segment intersection both use that
 * box.
 */
package com.miletor.diagram;

import android.graphics.PointF;
import android.graphics.RectF;

import com.miletor.diagrafo.util.Geometry;

public class ShapeActor extends Shape {

    public ShapeActor(RectF rectangle) {
    	super();
    	// Replaces the origin center created by Shape().
    	this.center = new PointF(rectangle.centerX(), rectangle.centerY());
    	this.width = rectangle.width();
    	this.height = rectangle.height();
    	update();
    }

    public ShapeActor(PointF center, float width, float height) {
    	super();
    	this.center = new PointF(center.x, center.y);
    	this.width  = width;
	    this.height = height;
        update();
    }
    
    public ShapeActor(ShapeActor source) {
    	super(source);
    	update();
    }
    
    @Override
    public void update() {
    	super.update();
	    RectF box = getBoundingBox();
	    float l = box.left;
	    float r = box.right;
	    float t = box.top;
	    float b = box.bottom;
	    // Order starts top-left and runs down the left edge, along the bottom, up the right edge
	    // and back along the top: a box from (0,0) to (100,50) gives
	    // (0,0),(0,25),(0,50),(50,50),(100,50),(100,25),(100,0),(50,0) at indices 0 to 7.
	    snapPoints = new PointF[] { 
		    new PointF(l, t), 
		    new PointF(l, center.y), 
		    new PointF(l, b), 
		    new PointF(center.x, b), 
		    new PointF(r, b), 
		    new PointF(r, center.y), 
		    new PointF(r, t), 
		    new PointF(center.x, t) 
	    };
    }
    
    @Override
    public boolean containsPoint(PointF point) {
    	RectF rectangle = getBoundingBox();
    	PointF p1 = new PointF(rectangle.left, rectangle.top);
    	PointF p2 = new PointF(rectangle.right, rectangle.bottom);
    	// Left and top edges count as inside, right and bottom do not, unlike inBoundingBox, which
    	// excludes every edge.
    	return (point.x >= p1.x && point.y >= p1.y && point.x < p2.x && point.y < p2.y);
    }
    
    @Override
    public PointF intersectionWithSegment(PointF source, PointF target) {
    	RectF box = this.getBoundingBox();
    	return Geometry.lineIntersectsRectangle(source, target, box);
    }
}
