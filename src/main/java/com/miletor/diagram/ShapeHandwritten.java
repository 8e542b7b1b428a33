package com.miletor.diagram;

import android.graphics.PointF;

/**
 * Handwritten shape given by its outline points.
 * By default it can be neither moved nor resized by the user.
 */
public class ShapeHandwritten extends ShapeSnapped {

    public ShapeHandwritten(Diagram diagram, PointF points[]) {
        super(diagram, points);
        setDefaults();
    }

    /**
     * Just return original shape outline.
     * The returned array is the live outline that snapPoints(), setCenter and the size setters
     * change in place.
     */
    @Override
    public PointF[] getSnapPoints() {
        return points;
    }

    @Override
    public void snapPoints() {
        // After base snapping, the first point follows the from-shape's chosen snap point and the
        // last follows the to-shape's. Each stored index must be valid in that shape's snap point
        // array.
        super.snapPoints();
        if(mShapeFrom != null) {
            points[0].x = mShapeFrom.getSnapPoints()[mShapeFromSnapPointIndex].x;
            points[0].y = mShapeFrom.getSnapPoints()[mShapeFromSnapPointIndex].y;
        }
        if(mShapeTo != null) {
            points[points.length - 1].x = mShapeTo.getSnapPoints()[mShapeToSnapPointIndex].x;
            points[points.length - 1].y = mShapeTo.getSnapPoints()[mShapeToSnapPointIndex].y;
        }
    }

    /**
     * shape must not be null. The id is kept so the link can be rebuilt after loading.
     */
    public void setShapeFrom(Shape shape, int snapPointIndex) {
        this.mShapeFrom = shape;
        mShapeFromId = shape.getId();
        this.mShapeFromSnapPointIndex = snapPointIndex;
    }

    public void setShapeTo(Shape shape, int snapPointIndex) {
        this.mShapeTo = shape;
        mShapeToId = shape.getId();
        this.mShapeToSnapPointIndex = snapPointIndex;
    }

    @Override
    public void setDefaults() {
        super.setDefaults();
        setMoveable(false);
        setResizable(false);
    }

    /**
     * Move ending point, that is initial or last, to the given coordinates
     */
    public void endingPointChanged(PointF center, boolean initial, boolean last) {
        // set copies coordinates into the existing PointF, so holders of that object see the move.
        // With both flags set, both ends land on the same spot.
        if(initial) points[0].set(center);
        if(last) points[points.length - 1].set(center);
    }

    /**
     * Scales all outline points horizontally around the center.
     */
    public void setWidth(float width) {
        // Scales around center.x: width 100 to 150 with centre 200 moves a point at 240 to 260.
        // When the stored width is 0, no point moves and only the width is recorded. The end text
        // boxes shift by however far their endpoint moved.
        float oldStartPointX = points[0].x;
        float oldEndPointX = points[points.length - 1].x;
        if(this.width != 0) { // We have old value so we can resize whole points
            float widthChange = width / this.width;
            float centerX = center.x;
            for(int i = 0; i < points.length; i ++) {
                float relativeX = points[i].x - centerX;
                points[i].x = centerX + relativeX * widthChange;
            }
        }
        // Fix the textbox of endpoints
        float relativeX = points[0].x - oldStartPointX;
        startTextBox.setCenter(new PointF(startTextBox.getCenter().x + relativeX, startTextBox.getCenter().y));
        relativeX = points[points.length - 1].x - oldEndPointX;
        endTextBox.setCenter(new PointF(endTextBox.getCenter().x + relativeX, endTextBox.getCenter().y));
        this.width = width;
    }

    /**
     * Scales all outline points vertically around the center.
     */
    public void setHeight(float height) {
        // Same as setWidth on the y axis. When the stored height is 0, the points stay put.
        float oldStartPointY = points[0].y;
        float oldEndPointY = points[points.length - 1].y;
        if(this.height != 0) { // We have old value so we can resize whole points
            float heightChange = height / this.height;
            float centerY = center.y;
            for(int i = 0; i < points.length; i ++) {
                float relativeY = points[i].y - centerY;
                points[i].y = centerY + relativeY * heightChange;
            }
        }
        // Fix the textbox of endpoints
        float relativeY = points[0].y - oldStartPointY;
        startTextBox.setCenter(new PointF(startTextBox.getCenter().x, startTextBox.getCenter().y + relativeY));
        relativeY = points[points.length - 1].y - oldEndPointY;
        endTextBox.setCenter(new PointF(endTextBox.getCenter().x, endTextBox.getCenter().y + relativeY));
        this.height = height;
    }

    /**
     * Moves all outline points together with the center.
     */
    public void setCenter(PointF center) {
        // The offset must be taken before super.setCenter replaces the old centre.
        PointF diff = new PointF(center.x - this.center.x, center.y - this.center.y);
        for(PointF p : points){
            p.x += diff.x;p.y += diff.y;
        }
        super.setCenter(center);
    }

    @Override
    public void changed() {
        diagram.getDisplayService().shapeChanged(this);
    }

    /**
     * Update links between shape references in both directions after loading data.
     */
    public void updateShapeReferences() {
        // this shape:
        if(mShapeFromId != null) {
            // An id that no longer resolves leaves the reference null, and nothing is registered
            // on the other side.
            mShapeFrom = diagram.find(mShapeFromId);
            if(mShapeFrom != null) {
                mShapeFrom.addSnapped(this);
            }
        }
        if(mShapeToId != null) {
            mShapeTo = diagram.find(mShapeToId);
            if(mShapeTo != null) {
                mShapeTo.addSnapped(this);
            }
        }
    }


}
