package com.miletor.diagrafo.util;

import android.graphics.PointF;
import android.graphics.RectF;

import com.miletor.recognizer.SizeF;

import java.util.ArrayList;

public class Geometry {
    //-----------------------------------------------------------
    // Radian <---> Degrees
    //-----------------------------------------------------------

    /**
     * Convert radian to degrees
     */
    static public float radians2Degrees(float angle) {
        // For example, π/2 converts to 90.
        return (float) (angle * 180.0 / Math.PI);
    }

    /**
     * Convert degrees to radian
     */
    static public float degrees2Radians(float angle) {
        return (float) (angle * Math.PI / 180.0);
    }
    //-----------------------------------------------------------
    // Angle
    //-----------------------------------------------------------

    /**
     * Returns the angle in degrees between the line segment starting at
     * center and ending at handlePoint. When justPositives is true the
     * return range is [0, 360].
     */
    static public float angleInDegrees(PointF center, PointF handlePoint, boolean justPositives) {
        float theta = angleInRadians(center, handlePoint, justPositives);
        return radians2Degrees(theta);
    }

    /**
     * Returns the angle in radians between the segment connecting
     * center to handlePoint and the origin, measured in a clockwise
     * direction.
     *
     * @param center      The center point of the rotation arc.
     * @param handlePoint The end point of the rotation arc.
     * @return The angle in radians measured in a clockwise direction.
     */
    static public float angleInRadians(PointF center, PointF handlePoint, boolean justPositives) {
        float result = 0;
        // Handle the special case where handlePoint and center share
        // the same X coordinate value.
        if (handlePoint.x != center.x) {
            result = (float) Math.atan2(handlePoint.y - center.y, handlePoint.x - center.x);
        } else {
            // In this special case, the angle itself is determined by the
            // values of the  handlePoint Y coordinate.
            if (handlePoint.y < center.y) {
                result = (float) -Math.PI / 2.0f;
                // Set theta to negative pi/2.
            } else if (handlePoint.y > center.y) {
                result = (float) Math.PI / 2.0f;
                // Set theta to pi/2.
            }
        }

        // atan2 returns (-π, π]; adding 2π maps this to [0, 2π). In Android's y-down coordinates,
        // center (0,0) and handle (0,-1) give -π/2, which becomes 3π/2, or 270 degrees.
        if (justPositives && result < 0) {
            result += Math.PI * 2;
        }
        return result;
    }

    /**
     * Calculates the Euclidian distance between points p0 and p1.
     */
    public static float distance(PointF p0, PointF p1) {
        float dx = p1.x - p0.x;
        float dy = p1.y - p0.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Calculates the centroid, that is, the point of the center of mass of the points list.
     */
    public static PointF centroid(PointF[] points) {
        float xsum = 0;
        float ysum = 0;
        for (PointF p : points) {
            xsum += p.x;
            ysum += p.y;
        }
        // An empty array gives 0/0, so both centroid coordinates are NaN; callers should pass at
        // least one point.
        int count = points.length;
        return new PointF(xsum / count, ysum / count);
    }

    /**
     * Calculate the path length.
     */
    public static float pathLength(PointF[] points) {
        float d = 0;
        int count = points.length;
        for (int i = 1; i < count; i++) {
            d += distance(points[i - 1], points[i]);
        }
        return d;
    }

    /**
     * Calculates the average distance between corresponding points in two paths.
     */
    public static float pathDistance(PointF[] path1, PointF[] path2) {
        float distance = 0;
        int count = Math.min(path1.length, path2.length);
        for (int i = 0; i < count; i++) //assumes path1.length == path2.length
            distance += distance(path1[i], path2[i]);
        return distance / path1.length;
    }

    /**
     * Returns the bounding box of points: the min and max coordinate values, as a RectF.
     */
    public static RectF findBoundingBox(PointF[] points) {
        // Starting from the opposite extremes lets the first point set all four bounds. An empty
        // array leaves left > right and top > bottom, and a single point yields a zero-size box.
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;

        for (PointF p : points) {
            if (p.x < minX) {
                minX = p.x;
            }
            if (p.x > maxX) {
                maxX = p.x;
            }

            if (p.y < minY) {
                minY = p.y;
            }
            if (p.y > maxY) {
                maxY = p.y;
            }
        }
        return new RectF(minX, minY, maxX, maxY);
    }

    /**
     * Generates a RectF from the center point and width and height.
     * @return RectF
     */

    public static RectF findBoundingBox(PointF center, float width, float height) {
        return new RectF(
                center.x - width / 2,
                center.y - height / 2,
                center.x + width / 2,
                center.y + height / 2
        );
    }


    /**
     * Returns the angle in radians between the segment connecting
     * fromPt to toPt and the origin, measured in a clockwise
     * direction.
     *
     * @param fromPt The center point of the rotation arc.
     * @param toPt   The end point of the rotation arc.
     * @return The angle in radians measured in a clockwise direction.
     */
    static public double angle(PointF fromPt, PointF toPt, boolean constrainToZeroAnd2Pi) {
        float theta = 0;
        // Handle the special case where toPt and fromPt share
        // the same X coordinate value.
        if (toPt.x != fromPt.x) {
            // The result is computed in float and widened to double on return.
            theta = (float) Math.atan2(toPt.y - fromPt.y, toPt.x - fromPt.x);
        } else {
            // In this special case, the angle itself is determined by the
            // values of the  toPt Y coordinate.
            if (toPt.y < fromPt.y) {
                theta = (float) -Math.PI / 2;
                // Set theta to negative pi/2.
            } else if (toPt.y > fromPt.y) {
                theta = (float) Math.PI / 2;
                // Set theta to pi/2.
            }
        }

        // Maps (-π, π] onto [0, 2π), as in angleInRadians.
        if (constrainToZeroAnd2Pi && theta < 0) {
            theta += Math.PI * 2;
        }
        return theta;
    }

    //-----------------------------------------------------------
    // Rotate
    //-----------------------------------------------------------

    /**
     * Rotates a point around a specified point in the x/y plane (Z=0).
     *
     * @param point        - the point to rotate
     * @param rotationCenter   - the center point around which p is rotated
     * @param angle        - angle in Radian - the angle of rotation
     * @return the given point, rotated in place
     */
    public static PointF rotatePoint(PointF rotationCenter, float angle, PointF point) {
        // The caller's point is changed and returned. With y growing downward, a positive angle
        // turns the point clockwise on screen.
        float cosTheta = (float) Math.cos(angle);
        float sinTheta = (float) Math.sin(angle);

        // translate the points before and after rotation
        point.x -= rotationCenter.x;
        point.y -= rotationCenter.y;

        float dx = (point.x * cosTheta - point.y * sinTheta);
        float dy = (point.x * sinTheta + point.y * cosTheta);
        point.x = dx + rotationCenter.x;
        point.y = dy + rotationCenter.y;

        return point;
    }

    /**
     * Rotates points around their centroid by the given angle.
     *
     * @param angle angle in radians
     * @return new array with rotated points.
     */
    public static PointF[] rotatePoints(PointF[] points, double angle) {
        int count = points.length;
        PointF[] newPoints = new PointF[count];

        PointF c = centroid(points);
        float cx = c.x;
        float cy = c.y;
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        for (int i = 0; i < count; i++) {
            // New PointF objects are built, so the input points are not changed.
            float dx = points[i].x - cx;
            float dy = points[i].y - cy;
            float x = dx * cos - dy * sin + cx;
            float y = dx * sin + dy * cos + cy;
            newPoints[i] = new PointF(x, y);
        }
        return newPoints;
    }

    //-----------------------------------------------------------
    // Scale
    //-----------------------------------------------------------

    /**
     * Scales a polygon to another to have width and height approximately
     * the same as those of a specified rectangle.
     */
    public static PointF[] scaleTo(PointF[] points, SizeF result) {
        int count = points.length;
        PointF[] newPoints = new PointF[count];

        // find bounding box of current polygon
        RectF r = findBoundingBox(points);

        // Scaling is about the origin, not the box corner, so shapes away from (0,0) also shift.
        // The input points are changed, and the returned array holds the same objects. A zero-size
        // axis is left unscaled.
        for (int i = 0; i < count; i++) {
            PointF p = points[i];
            // scale the points
            if (r.width() != 0) {
                p.x *= (result.width() / r.width());
            }
            if (r.height() != 0) {
                p.y *= (result.height() / r.height());
            }
            newPoints[i] = p;
        }
        return newPoints;
    }

    //-----------------------------------------------------------
    // Translate
    //-----------------------------------------------------------

    /**
     * Translates the points so that either their centroid or the upper left
     * corner of their bounding box is at toPt.
     *
     * @param points     A path or polygon to move.
     * @param toPt       The target point of the translation.
     * @param toCentroid True to move the centroid, false to move the upper left corner.
     */
    public static PointF[] translateTo(PointF[] points, PointF toPt, boolean toCentroid) {

        int count = points.length;
        PointF[] result = new PointF[count];

        // move the centroid
        if (toCentroid) {
            // The offset is taken from the centroid computed before the loop, so moving points in
            // place does not change it. The input points are changed and shared with the returned
            // array.
            PointF ctr = centroid(points);

            for (int i = 0; i < count; i++) {
                PointF p = points[i];
                p.x += toPt.x - ctr.x;
                p.y += toPt.y - ctr.y;
                result[i] = p;
            }

        } else {
            // find corner of bounding box of current polygon
            RectF r = findBoundingBox(points);

            // move the upper left corner
            for (int i = 0; i < count; i++) {
                PointF p = points[i];
                p.x += toPt.x - r.left;
                p.y += toPt.y - r.top;
                result[i] = p;
            }
        }

        return result;
    }

    /**
     * Change the shape position so that its centroid is at toPt.
     *
     * @param points        The shape points
     * @param toPt           The coordinates to move the centroid to.
     */
    public static PointF[] translateCentroidTo(PointF[] points, PointF toPt) {
        int count = points.length;
        PointF[] newPoints = new PointF[count];

        PointF centroid = centroid(points);

        // The input points are moved in place, and the returned array holds the same objects.
        for (int i = 0; i < count; i++) {
            PointF p = points[i];
            p.x += toPt.x - centroid.x;
            p.y += toPt.y - centroid.y;
            newPoints[i] = p;
        }
        return newPoints;
    }

    //-----------------------------------------------------------
    // Scale Unistrokes
    //-----------------------------------------------------------

    /**
     * Scales the points either uniformly, by the target width divided by the
     * distance of the farthest point from the centroid, or by the bounding box
     * dimensions (see scaleByDimension).
     */
    public static PointF[] scale(
            PointF[] v1,
            float oneDRatio,
            SizeF result,
            boolean uniformScaling,
            boolean oneDdetection) {
        PointF[] newV1Pts = null;

        if (uniformScaling) {
            // Find centroid
            PointF centroid = centroid(v1);

            // Scaling
            float q = 1f; // Maximum distance squared from centroid to point
            for (PointF point : v1) {
                float d = (float) (Math.pow(centroid.x - point.x, 2) + Math.pow(centroid.y - point.y, 2));
                q = d > q ? d : q;
            }
            // For example, a farthest point 5 units from the centroid with a target width of 250
            // gives a factor of 50. Points are scaled about the origin, not the centroid.
            float factor = (float) (result.width() / Math.sqrt(q));

            newV1Pts = new PointF[v1.length];
            for (int i = 0; i < v1.length; i++) {
                newV1Pts[i] = new PointF(
                        v1[i].x * factor,
                        v1[i].y * factor);
            }
        } else {
            newV1Pts = scaleByDimension(v1, oneDRatio, result, oneDdetection);
        }
        return newV1Pts;
    }

    //-----------------------------------------------------------
    // Scale 1D
    //-----------------------------------------------------------

    /**
     * If an unistroke is very long and skinny such that both its width and height are close to 0,
     * this would poorly affect aspect ratio and roughly determine the recognition accuracy.
     * Therefore, we have the 1D$ recognizer that considers the distance only along the horizontal
     * axis for linear shapes (Vertical strokes are rotated 90 degrees with respect to the gravity
     * center of the point cloud, so they become horizontal), without losing generic recognition.
     * <p/>
     * Check whether the unistroke is a line: if (maxX – minX) / (maxY – minY) &gt; threshold, the
     * rotation indicative angle is one of four possible angles. The difference here is that only
     * the (bottom) angle that displaces the indicative angle to 0 degrees is needed.
     * When matching a line, only its width is considered during scaling
     *
     * @return the scaled points
     */
    public static PointF[] scaleByDimension(
            PointF[] points,
            float oneDRatio,
            SizeF result,
            boolean oneDdetection) {
        // find current bounding edges
        RectF box = findBoundingBox(points);

        // We evaluate the bounding box of the gesture. If the ratio (width / height or height / width)
        // is very thin (lesser than the 1D threshold) it is considered as a 1D gesture
        boolean is1D = false;
        if (oneDdetection) {
            // The smaller of width/height and height/width measures how thin the box is. For
            // example, a 100x5 box gives 0.05. A zero height gives width/0 = infinity against 0,
            // so the minimum is 0 and the shape counts as 1D. A zero width and zero height give
            // NaN, which is not 1D.
            float ratio = box.width();
            ratio /= box.height();
            float minRatio = ratio;
            ratio = box.height();
            ratio /= box.width();
            minRatio = Math.min(minRatio, ratio);
            is1D = (minRatio <= oneDRatio);
        }

        // scale shape so longest dimension is treated as equally wide as shape is tall
        int count = points.length;
        PointF[] newpoints = new PointF[count];
        for (int i = 0; i < count; i++) {
            // A 1D shape divides both axes by its longer side, which keeps its aspect ratio. For
            // example, 100x5 scaled to 250x250 uses 2.5 on both axes. Other shapes are stretched
            // per axis to fill the target.
            float qx = is1D ?
                    points[i].x * (result.width() / Math.max(box.width(), box.height())) :
                    points[i].x * (result.width() / box.width());
            float qy = is1D ?
                    points[i].y * (result.height() / Math.max(box.width(), box.height())) :
                    points[i].y * (result.height() / box.height());

            newpoints[i] = new PointF(qx, qy);
        }
        return newpoints;
    }

    //-----------------------------------------------------------
    // Rotate to 0 degrees
    //-----------------------------------------------------------

    /**
     * Calculate the unit vector from first to stroke[indexA]
     */
    public static PointF calcStartUnitVector(PointF[] pts, int indexA) {
        // pts[indexA] must differ from pts[0]; otherwise len is 0 and both components are NaN.
        PointF v = new PointF(pts[indexA].x - pts[0].x, pts[indexA].y - pts[0].y);
        float len = (float) Math.sqrt(v.x * v.x + v.y * v.y);
        return new PointF(v.x / len, v.y / len);
    }

    /**
     * The angle between two unit vectors
     */
    public static float angleBetweenUnitVectors(PointF v1, PointF v2) {
        float dot = v1.x * v2.x + v1.y * v2.y;
        // Rounding can push the dot product of two unit vectors slightly outside [-1, 1], where
        // acos returns NaN. Clamping keeps the result in [0, π].
        dot = dot < -1 ? -1 : dot > 1 ? 1 : dot;
        return (float) Math.acos(dot);
    }

    /**
     * Return the intersection point if a line intersects a rectangle or null if no intersection.
     * If the line intersects two sides, the intersection lying in the direction from p0 to p1
     * is returned.
     * p0 - the first point of the line segment
     * p1 - the last point of the line segment
     * r - the rectangle to test with the line. The rectangle upper left corner is the
     * coordinate origin (0,0).
     */
    public static PointF _lineIntersectsRectangle(PointF p0, PointF p1, RectF r) {
        PointF result = null;

        //Handle special cases of a horizontal line or vertical line at top, bottom, left, or right edge
        if (p1.x != p0.x) { //false for vertical line
            if (p1.y != p0.y) { // false for horizontal line
                // Both coordinates differ here, so m is finite and nonzero and the divisions by m
                // below are defined.
                float m = (p1.y - p0.y) / (p1.x - p0.x);
                float b = p0.y - p0.x * m;
                PointF tl = new PointF(r.left, r.left * m + b);
                PointF tt = new PointF((r.top - b) / m, r.top);
                PointF tr = new PointF(r.right, r.right * m + b);
                PointF tb = new PointF((r.bottom - b) / m, r.bottom);

                // Each flag is true when the infinite line crosses that side's span on the
                // rectangle, ends included.
                boolean lt = r.top <= tl.y && tl.y <= r.bottom;
                boolean tp = r.left <= tt.x && tt.x <= r.right;
                boolean rt = r.top <= tr.y && tr.y <= r.bottom;
                boolean bm = r.left <= tb.x && tb.x <= r.right;


                // A side is chosen only if the line travels toward it: left when moving left, top
                // when moving up, and so on. Sides are checked in the order left, top, right,
                // bottom.
                result =
                        lt && p1.x < p0.x ? tl :
                                tp && p1.y < p0.y ? tt :
                                        rt && p0.x < p1.x ? tr :
                                                bm && p0.y < p1.y ? tb : null;
            } else {
                // The horizontal case returns the side in the direction of travel at p1.y, without
                // testing whether p1.y lies between top and bottom.
                result = p1.x > p0.x ? new PointF(r.right, p1.y) : new PointF(r.left, p1.y);
            }
        } else
            result = p1.y > p0.y ? new PointF(p1.x, r.bottom) : new PointF(p1.x, r.top);
        return result;
    }

    /**
     * p0 - the first point of the line segment
     * p1 - the last point of the line segment
     * r - the rectangle to test with the line. The rectangle upper left corner is the
     * coordinate origin (0,0).
     *
     * @return the first intersection found with a side of the rectangle, or null
     */
    public static PointF lineIntersectsRectangle(PointF p0, PointF p1, RectF r) {
        // The sides are tried in the order top, right, bottom, left. The first hit in that order
        // is returned, which is not necessarily the one nearest p0.
        PointF result = intersection(r.left, r.top, r.right, r.top, p0.x, p0.y, p1.x, p1.y);
        if (result == null) {
            result = intersection(r.right, r.top, r.right, r.bottom, p0.x, p0.y, p1.x, p1.y);
        }
        if (result == null) {
            result = intersection(r.right, r.bottom, r.left, r.bottom, p0.x, p0.y, p1.x, p1.y);
        }
        if (result == null) {
            result = intersection(r.left, r.top, r.left, r.bottom, p0.x, p0.y, p1.x, p1.y);
        }
        return result;
    }

    /**
     * Returns the point at which the line--determined by the points p0 and p1 --intersects
     * the loop. A loop contains at least three vertices.
     *
     * @param loop The polygon through which the line intersects.
     * @return A point if the line intersects the loop; otherwise, null.
     */
    public static PointF lineIntersectsPolygon(PointF p0, PointF p1, PointF[] loop) {
        PointF result = null;
        PointF p2;
        PointF p3;
        int count = loop.length;
        // Only consecutive vertex pairs are tested. The edge from the last vertex back to the
        // first is tested only when the loop repeats its first point at the end. The first edge
        // hit, in array order, is returned.
        for (int i = 1; i < count; i++) {
            p2 = loop[i - 1];
            p3 = loop[i];

            result = intersection(p2.x, p2.y, p3.x, p3.y, p0.x, p0.y, p1.x, p1.y);
            if (result != null) {
                break;
            }
        }
        return result;
    }

    //-----------------------------------------------------------
    // Gesture
    //-----------------------------------------------------------

    /**
     * If an unistroke is very long and skinny such that both its width and height are close to 0,
     * this would poorly affect aspect ratio and roughly determine the recognition accuracy.
     * Therefore, we have the 1D$ recognizer that considers the distance only along the horizontal
     * axis for linear shapes (Vertical strokes are rotated 90 degrees with respect to the gravity
     * center of the point cloud, so they become horizontal), without losing generic recognition.
     * Check whether the unistroke is a line: if (maxX – minX) / (maxY – minY) &gt; threshold, the
     * rotation indicative angle is one of four possible angles. The difference here is that only
     * the (bottom) angle that displaces the indicative angle to 0 degrees is needed. When matching
     * a line, only its width is considered during scaling
     *
     * @return true if the gesture bounding box is close to a 1D gesture
     */
    public static boolean is1DGesture(PointF[] points, float threshold) {
        // Make a copy of the array points
        PointF[] pts = ArrayUtils.createCopiedArray(points);

        // Rotate the points so the indicative angle falls on x-axis
        double angle = Geometry.angleInRadians(centroid(pts), pts[0], false);
        // Rotating by minus the centroid-to-first-point angle lays that direction on the positive
        // x axis.
        pts = Geometry.rotatePoints(pts, -angle);

        // Now obtain the rectangle limits; width and height will tell if the indicated angle is
        // horizontal or vertical
        boolean is1D = true;
        RectF rect = findBoundingBox(pts);
        // A box with zero width or height is already a line and stays 1D.
        if ((rect.width() != 0) && (rect.height() != 0)) {
            // The smaller of the two ratios is compared, so thin shapes pass whether they lie
            // horizontally or vertically.
            is1D = rect.width() / rect.height() < rect.height() / rect.width() ?
                    rect.width() / rect.height() < threshold :
                    rect.height() / rect.width() < threshold;
        }
        return is1D;
    }

    /**
     * Resample the stroke into points evenly spaced along its path. The interval I is the total
     * path length divided by (pointsCount - 1). While walking the segments, D holds the length
     * covered since the last sample. When D plus the current segment reaches I, a new point q is
     * interpolated, added to the result and inserted into the source points so that it starts
     * the next segment.
     *
     * @return the array of resampled points
     */
    public static PointF[] resample(PointF[] points, int pointsCount) {
        // pointsCount must be at least 2. For example, a path of length 10 resampled to 11 points
        // gives an interval of 1.
        float interval = Geometry.pathLength(points) / (pointsCount - 1); // interval length
        ArrayList<PointF> srcPts = ArrayUtils.createCopiedArrayAsArrayList(points);
        ArrayList<PointF> dstPts = new ArrayList<>();

        // The first source point is always the first sample.
        dstPts.add(srcPts.get(0));
        float d = 0;
        for (int i = 1; i < srcPts.size(); i++) {
            PointF pt1 = srcPts.get(i - 1);
            PointF pt2 = srcPts.get(i);
            float d2 = Geometry.distance(pt1, pt2);
            if ((d + d2) >= interval) {
                // (interval - d) / d2 is the fraction of this segment still needed to complete one
                // interval. For example, with interval 2, d 0.5 and d2 3, q lies halfway along the
                // segment.
                float qx = pt1.x + ((interval - d) / d2) * (pt2.x - pt1.x);
                float qy = pt1.y + ((interval - d) / d2) * (pt2.y - pt1.y);
                PointF q = new PointF(qx, qy);
                dstPts.add(q); // append new point 'q'
                // Inserting q at index i makes it the start of the next segment, so the rest of
                // the current segment is measured from q. srcPts grows by one, and the loop bound
                // is re-read on every pass.
                srcPts.add(i, q); // insert 'q' at position i in pts s.t. 'q' will be the next i
                d = 0;
                continue;
            }
            d += d2;
        }

        // Float rounding can end the walk just short of a full interval, one sample short. In that
        // case the last source point is appended so the stroke still ends at its real end point.
        if (dstPts.size() < pointsCount) {
            dstPts.add(srcPts.get(srcPts.size() - 1));
        }

        return dstPts.toArray(new PointF[dstPts.size()]);
    }

    //-----------------------------------------------------------
    // Misc
    //-----------------------------------------------------------

    /**
     * Determine whether three points are collinear.
     *
     * @return True if the points are collinear.
     */
    public static boolean isCollinear(float x1, float y1, float x2, float y2, float x3, float y3) {
        // Exact float equality of the two cross products is used. Near-collinear points whose
        // products differ by rounding return false. For example, (0,0), (1,1), (2,2) give a = 2
        // and b = 2.
        float a = (y1 - y2) * (x1 - x3);
        float b = (y1 - y3) * (x1 - x2);

        return a == b;
    }

    /**
     * Determine whether three points are collinear.
     *
     * @return True if the points are collinear.
     */
    public static boolean isCollinear(PointF a, PointF b, PointF c) {
        return isCollinear(a.x, a.y, b.x, b.y, c.x, c.y);
    }

    /**
     * Checks the winding order of a polygon: clockwise or counter-clockwise
     *
     * @param vertices vertices of the polygon
     * @return returns true if the vertices are in clockwise order, returns false if the vertices are in counter-clockwise order
     */
    public static boolean isClockwise(PointF[] vertices) {
        float area = 0;
        for (int i = 0; i < vertices.length; i++) {
            // The modulo wraps the last vertex to the first, closing the polygon for the shoelace
            // sum.
            int j = (i + 1) % vertices.length;
            area += vertices[i].x * vertices[j].y;
            area -= vertices[j].x * vertices[i].y;
        }
        // In y-down screen coordinates, a positive signed area is clockwise on screen. For
        // example, (0,0), (1,0), (1,1) sum to 1, giving area 0.5 and true. Zero area, from
        // collinear points or an empty array, returns false.
        return (area / 2) > 0;
    }

    /**
     * Determines if an array of points make a closed polygon. A polygon is
     * considered closed when the first and last point are the same and
     * there is at least 3 points.
     */
    public static boolean isClosed(PointF[] vertices) {
        boolean result = false;
        int count = vertices.length;
        if (count >= 3) {
            PointF fst = vertices[0];
            PointF lst = vertices[count - 1];
            // The comparison uses exact coordinate equality.
            result = fst.equals(lst);
        }
        return result;
    }

    /**
     * Finds the index of the point that is nearest to the given point.
     *
     * @param target concerned point to find the nearest point to it
     * @param points points
     * @return the index of point
     */
    public static int getNearestPointIndex(PointF target, PointF[] points) {
        // -1 is returned for an empty array. With a strict < comparison, ties keep the earliest
        // index.
        int result = -1;
        int count = points.length;
        if (count != 0) {
            float lowest = Float.MAX_VALUE;
            float d;
            for (int i = 0; i < count; i++) {
                d = distance(target, points[i]);
                if (d < lowest) {
                    lowest = d;
                    result = i;
                }
            }
        }
        return result;
    }
    //------------------------------------------------------
    // Intersection
    //------------------------------------------------------

    /**
     * Returns the point at which line segment p0-p1 intersects with line segment p2-p3,
     * or null if the segments do not intersect.
     *
     * @return A point if the line intersects the line segment otherwise null.
     */
    public static PointF intersection(PointF p0, PointF p1, PointF p2, PointF p3) {
        return intersection(p0.x, p0.y, p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
    }

    private static PointF intersection(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
        PointF result = null;

        // denom is zero when the segments are parallel or collinear. ua and ub then become
        // infinite or NaN, every comparison below fails, and null is returned.
        float denom = ((y3 - y2) * (x1 - x0) - (x3 - x2) * (y1 - y0));
        float nume_a = ((x3 - x2) * (y0 - y2) - (y3 - y2) * (x0 - x2));
        float nume_b = ((x1 - x0) * (y0 - y2) - (y1 - y0) * (x0 - x2));

        // ua is the position along x0,y0-x1,y1 and ub the position along x2,y2-x3,y3, each as a
        // fraction from 0 to 1.
        float ua = nume_a / denom;
        float ub = nume_b / denom;

        // The bounds are inclusive, so segments that only touch at an end point still count as
        // intersecting.
        if (ua >= 0 && ua <= 1 && ub >= 0 && ub <= 1) {
            float intersectionX = x0 + (ua * (x1 - x0));
            float intersectionY = y0 + (ua * (y1 - y0));

            result = new PointF(intersectionX, intersectionY);
        }

        return result;
    }

    /**
     * Returns true if pt lies within the circle.
     */
    public static boolean circleContainsPoint(PointF center, float radius, PointF pt) {


        float distance = Math.abs(distance(pt, center));
        // A point exactly on the circle counts as inside.
        return distance <= radius;
    }

    /**
     * Returns true if pt lies within the ellipse rotated by ellipseAngle radians.
     */
    public static boolean ellipseContainsPoint(PointF ellipseCenter, float ellipseWidth, float ellipseHeight, float ellipseAngle, PointF pt) {

        float rx = ellipseWidth / 2;
        float ry = ellipseHeight / 2;

        // Undoing the ellipse rotation aligns the point with the ellipse axes, so the axis-aligned
        // equation below applies.
        if (ellipseAngle != 0) {
            // Rotate the point by -ellipseAngle radians around the ellipse center
            pt = rotatePoint(ellipseCenter, -ellipseAngle, new PointF(pt.x, pt.y));
        }

        // Check if the point is inside the rotated ellipse.
        float x0 = pt.x - ellipseCenter.x;
        float y0 = pt.y - ellipseCenter.y;
        // A point exactly on the ellipse counts as inside.
        return (x0 * x0) / (rx * rx) + (y0 * y0) / (ry * ry) <= 1.0f;
    }


    /**
     * Returns the point lying the given distance from lineStartPoint along the line
     * towards lineEndPoint.
     */
    public static PointF movePointOnLine(PointF lineStartPoint, PointF lineEndPoint, int distance) {
        float dx = lineEndPoint.x - lineStartPoint.x;
        float dy = lineEndPoint.y - lineStartPoint.y;
        float len = distance(lineStartPoint, lineEndPoint);
        // The end points must differ, because a zero len makes t non-finite. A distance beyond len
        // extrapolates past lineEndPoint, and a negative distance moves backward. For example,
        // (0,0) to (3,4) with distance 10 gives t = 2 and the point (6,8).
        float t = distance / len;


        return new PointF(lineStartPoint.x + dx * t, lineStartPoint.y + dy * t);
    }
}
