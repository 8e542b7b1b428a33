/*
 * Holds a point cloud and brings it to the form the $P match compares. normalize resamples the
 * strokes to NUM_POINTS evenly spaced points, scales them into a unit box, then moves their
 * centroid to the origin; each step works on points. The Point[] constructor normalizes at once,
 * while getPoints hands back copies as PointF. Point carries x, y, a stroke id, pressure and a
 * timestamp, and only points with equal stroke ids are joined into segments.
 */
package com.miletor.recognizer.$P;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * A $P point cloud: a named template read from set.json by Gson, or the drawn candidate. A
 * normalized cloud has NUM_POINTS points, is scaled by the larger side of its bounding box and
 * has its centroid at (0,0). It is not rotated, which is why "line" comes in rotated copies.
 */
public class Gesture {
    /**
     * Every normalized cloud has this many points, since the cloud match walks one cloud with the
     * other's length.
     */
    public static final int NUM_POINTS = 32;

    /**
     * Left null by the Point[] constructor, so the drawn candidate has no name.
     */
    public String name;
    /**
     * normalize replaces the array instead of changing it in place, so a reference taken before
     * normalizing still holds the raw points.
     */
    public Point[] points;

    /**
     * Leaves name and points null until something fills them.
     */
    public Gesture() {
    }

    /**
     * The drawn candidate. Nothing else normalizes it, so this constructor does.
     */
    public Gesture(Point[] points) {
        this.points = points;
        normalize();
    }

    /**
     * One stroke of raw points, such as a rotated copy of a template; normalize() comes later.
     */
    public Gesture(PointF[] points, String name) {
        this.name = name;
        // Each PointF is copied into a new Point, so later changes to the given array do not reach
        // this gesture.
        this.points = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            this.points[i] = new Point(points[i].x, points[i].y);
        }
    }

    /**
     * Creates new PointF objects on every call, so a caller may change them without touching the
     * cloud. Stroke ids, pressure and timestamps are dropped.
     */
    public PointF[] getPoints() {
        PointF[] result = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            result[i] = new PointF(points[i].x, points[i].y);
        }
        return result;
    }

    /**
     * Centering comes last because scale shifts the cloud so that its minimum corner lies at
     * (0,0). Calling normalize twice resamples the already normalized cloud again.
     */
    public void normalize() {
        points = resample(points, NUM_POINTS);
        scale(points);
        translateToOrigin(points);
    }

    /**
     * Squared, without the square root, which is enough for comparing distances.
     */
    public static float sqrEuclideanDistance(Point a, Point b) {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        return dx * dx + dy * dy;
    }

    private static float distance(Point a, Point b) {
        return (float) Math.sqrt(sqrEuclideanDistance(a, b));
    }

    /**
     * Length of the strokes, without the jumps from one stroke to the next.
     */
    private static float pathLength(Point[] points) {
        float length = 0;
        // For points A and B in stroke 1 followed by C in stroke 2, only the distance from A to B
        // counts.
        for (int i = 1; i < points.length; i++) {
            if (points[i].strokeId == points[i - 1].strokeId) {
                length += distance(points[i - 1], points[i]);
            }
        }
        return length;
    }

    /**
     * Points at equal distances along the strokes, always exactly n of them. Interpolation stays
     * within a stroke, and a cloud of no length gives n copies of its first point.
     */
    private static Point[] resample(Point[] points, int n) {
        // With n = 32 and a path of 310 px the step is 310 / 31 = 10 px. A path of no length gives
        // 0, which skips the loop.
        float interval = pathLength(points) / (n - 1);
        float walked = 0;
        List<Point> result = new ArrayList<Point>(n);
        // The first point is always kept, as a copy, so the input points stay untouched.
        result.add(new Point(points[0]));
        Point previous = points[0];
        for (int i = 1; i < points.length && interval > 0; i++) {
            Point current = points[i];
            // A new stroke starts from its own first point and adds no point on the jump. walked
            // carries over, so the spacing continues along the summed length of the strokes.
            if (current.strokeId == previous.strokeId) {
                float d = distance(previous, current);
                // One long segment may take several points, each measured from the point added
                // before it. With an interval of 10, walked 4 and a segment of 25, points fall 6
                // and 16 along it, and walked ends at 9.
                while (walked + d >= interval && result.size() < n) {
                    float t = (interval - walked) / d;
                    // The new point takes the stroke id, pressure and timestamp of the segment's
                    // end point.
                    previous = new Point(previous.x + t * (current.x - previous.x),
                            previous.y + t * (current.y - previous.y),
                            current.strokeId, current.pressure, current.timestamp);
                    result.add(previous);
                    d = distance(previous, current);
                    walked = 0;
                }
                walked += d;
            }
            // Set to the input point, not the last point added, so the next segment starts at the
            // real vertex.
            previous = current;
        }
        // Rounding can leave the last point out.
        while (result.size() < n) {
            // Pads with copies of the last input point.
            result.add(new Point(points[points.length - 1]));
        }
        return result.toArray(new Point[n]);
    }

    private static void scale(Point[] points) {
        // Starting from the extreme float values lets the first point set every bound.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Point p : points) {
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        // One size for both axes keeps the shape's proportions; a straight line has no height.
        float size = Math.max(maxX - minX, maxY - minY);
        // A cloud that sits on a single spot has size 0 and is left unscaled. Otherwise a box of
        // 200 by 50 becomes 1 by 0.25.
        if (size > 0) {
            for (Point p : points) {
                p.x = (p.x - minX) / size;
                p.y = (p.y - minY) / size;
            }
        }
    }

    private static void translateToOrigin(Point[] points) {
        float cx = 0, cy = 0;
        for (Point p : points) {
            cx += p.x;
            cy += p.y;
        }
        // The centroid of the resampled, evenly spaced points, so it follows the path instead of
        // the places where the raw input was dense.
        cx /= points.length;
        cy /= points.length;
        for (Point p : points) {
            p.x -= cx;
            p.y -= cy;
        }
    }
}
