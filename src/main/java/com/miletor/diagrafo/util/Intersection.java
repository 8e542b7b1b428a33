/*
 * Geometry tests used by the diagram code: segment against segment, infinite line against line or
 * segment, a line against an axis-aligned rectangle, and a line against a possibly rotated
 * ellipse. The line-based methods turn each point pair into a*x + b*y + c = 0 through calcLine and
 * solve the pair in intersectLines. lineWithSegment then clips the result to the segment's box,
 * and _lineWithRectangle picks which edges to test from where the start point lies. All members
 * are static and keep no state.
 */
package com.miletor.diagrafo.util;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class Intersection {
    static class Line {
        float coefficientA;
        float coefficientB;
        float constantC;
    }

    /**
     * Tests whether two closed segments meet; a shared or touching endpoint counts as a hit.
     */
    public static boolean _checkLineWithLine(

        final float  line1_p1_x,
        final float  line1_p1_y,
        final float  line1_p2_x,
        final float  line1_p2_y,

        final float  line2_p1_x,
        final int    line2_p1_y,
        final int    line2_p2_x,
        final int    line2_p2_y) {


        PointF line1_vec = new PointF();
        line1_vec.x = line1_p2_x - line1_p1_x;
        line1_vec.y = line1_p2_y - line1_p1_y;

        PointF line2_vec = new PointF();
        line2_vec.x = line2_p2_x - line2_p1_x;
        line2_vec.y = line2_p2_y - line2_p1_y;

        // Cross product of the two direction vectors; zero means parallel directions, so the
        // divisions below are skipped. Parallel segments meet only when they lie on one line and
        // their extents overlap.
        float  diff = line1_vec.y * line2_vec.x - line1_vec.x * line2_vec.y;
        boolean  matched = false;

        if (diff == 0) {
            // In the parallel case, the first test requires line2_p1 to lie on line1, meaning the
            // cross product of the offset with line1's direction is zero. The other two tests
            // require the x extents and the y extents of the segments to overlap.
            matched =
                ((line2_p1_y - line1_p1_y) * line1_vec.x == (line2_p1_x - line1_p1_x) * line1_vec.y)  &&
                (Math.max(Math.min(line1_p1_x, line1_p2_x), Math.min(line2_p1_x, line2_p2_x)) <= Math.min(Math.max(line1_p1_x, line1_p2_x), Math.max(line2_p1_x, line2_p2_x)))  &&
                (Math.max(Math.min(line1_p1_y, line1_p2_y), Math.min(line2_p1_y, line2_p2_y)) <= Math.min(Math.max(line1_p1_y, line1_p2_y), Math.max(line2_p1_y, line2_p2_y)));
        } else {
            // s is the position of the crossing along segment 1 and t its position along segment
            // 2, found by solving p1 + s*v1 = q1 + t*v2 with cross products. Example: (0,0)-(2,2)
            // against (0,2)-(2,0) gives diff = 8, s = 4/8 = 0.5 and t = 0.5, so the segments meet
            // at (1,1).
            float s = ((line2_p1_y - line1_p1_y) * line2_vec.x - (line2_p1_x - line1_p1_x) * line2_vec.y) / diff;
            if ((s >= 0.0f) && (s <= 1.0f)) {
                float t = ((line2_p1_y - line1_p1_y) * line1_vec.x - (line2_p1_x - line1_p1_x) * line1_vec.y) / diff;
                if ((t >= 0.0f) && (t <= 1.0f)) {
                    matched = true;
               }
            }
        }

        return matched;
    }

    /**
     * The result is a = dy, b = -dx, c = dx*y1 - dy*x1, or all three negated; the branch picks the
     * sign that leaves constantC at zero or below. Example: (0,2)-(2,0) gives A = -2, B = 2, C =
     * -4, takes the else branch and yields 2x + 2y - 4 = 0.
     */
    private static void calcLine(float x1, float y1, float x2, float y2, Line line) {
        line.coefficientA = y2 - y1;
        line.coefficientB = x2 - x1;
        line.constantC = line.coefficientA * x1 - line.coefficientB * y1;

        if(line.constantC > 0) {
           line.coefficientB *= -1;
           line.constantC *= -1;
        } else {
           line.coefficientA *= -1;
        }
    }

    // lines are given as a*x + b*y + c = 0
    private static PointF intersectLines(float a1, float b1, float c1, float a2, float b2, float c2) {
        PointF result;
        // Cramer's rule on a1*x + b1*y = -c1 and a2*x + b2*y = -c2; a zero determinant means
        // parallel or identical lines and gives null. Example: -2x + 2y = 0 and 2x + 2y - 4 = 0
        // give determinant -8 and the point (1, 1).
        float determinant = a1 * b2 - a2 * b1;
        if(determinant == 0){
            result = null;
        } else {
            float x = (b1 * c2 - b2 * c1)/determinant;
            float y = (a2 * c1 - a1 * c2)/determinant;
            result = new PointF(x, y);
        }

        return result;
    }

    private static PointF intersectLines(Line a, Line b) {
        return intersectLines(a.coefficientA, a.coefficientB, a.constantC,
                              b.coefficientA, b.coefficientB, b.constantC);
    }

    /**
     * Uses the infinite lines through both point pairs, so the pairs' extents play no part.
     */
    public static PointF _lineWithLine(
        float x11, float y11,
        float x12, float y12,
        float x21, float y21,
        float x22, float y22) {

        Line A = new Line();
        Line B = new Line();

        calcLine(x11, y11, x12, y12, A);
        calcLine(x21, y21, x22, y22, B);

        return intersectLines(A, B);
    }

    /**
     * The first pair defines an infinite line and the second a segment; the result is null when
     * the two are parallel or the crossing falls off the segment.
     */
    public static PointF lineWithSegment(
            float x11, float y11,
            float x12, float y12,
            float x21, float y21,
            float x22, float y22) {

        Line A = new Line();
        Line B = new Line();

        calcLine(x11, y11, x12, y12, A);
        calcLine(x21, y21, x22, y22, B);

        PointF result = intersectLines( A, B);

        if (result != null) {
            // The point already lies on the segment's line, so an inclusive bounding-box test
            // places it on the segment. Written with negations, the test also rejects NaN
            // coordinates, because every comparison with NaN is false.
            if (
                !(Math.min(x21, x22) <= result.x)  ||
                !(result.x <= Math.max(x21, x22))  ||
                !(Math.min(y21, y22) <= result.y)  ||
                !(result.y <= Math.max(y21, y22))) {
                result = null;
            }
        }

        return result;
    }

    /**
     * The edge selection below expects left <= right and top <= bottom.
     */
    public static PointF lineWithRectangle(PointF rayStartPoint, PointF rayEndPoint, RectF rectangle) {
        return _lineWithRectangle(
                rayStartPoint.x, rayStartPoint.y,
                rayEndPoint.x, rayEndPoint.y,
                rectangle.left, rectangle.top, rectangle.right, rectangle.bottom );
    }

    /**
     * Returns where the line through the two points crosses the rectangle's boundary, going from
     * (lineX1,lineY1) toward (lineX2,lineY2), or null if no tested edge is hit. rectY1 is treated
     * as the top edge, the one with the smaller y.
     */
    private static PointF _lineWithRectangle(
            float lineX1, float lineY1,
            float lineX2, float lineY2,

            float rectX1, float rectY1,
            float rectX2, float rectY2)
    {
        PointF p = null;

        if ((lineX1 == lineX2) && (lineY1 == lineY2)) {
            // degenerate line without direction, no intersection
        } else        if (lineY1 <= rectY1) {
            // When the start is above the top edge, a hit is possible only if the end lies below
            // it. A start to the left may enter through the left edge or the top, so the left edge
            // is tried first and the top is the fallback; the right side works the same way.
            if (lineY2 > rectY1) {
                if (lineX1 <= rectX1) {
                    p = lineWithSegment (
                        lineX1, lineY1,      lineX2, lineY2,      rectX1, rectY1,      rectX1,  rectY2 );
                    if (p==null) {
                        p = lineWithSegment (
                            lineX1, lineY1,      lineX2,    lineY2,      rectX1, rectY1,      rectX2,  rectY1 );
                    }
                } else        if (lineX1 >= rectX2) {
                    p = lineWithSegment (
                        lineX1, lineY1,      lineX2, lineY2,      rectX2, rectY1,      rectX2,  rectY2 );
                    if (p == null) {
                        p = lineWithSegment (
                            lineX1, lineY1,      lineX2, lineY2,      rectX1, rectY1,      rectX2,  rectY1 );
                   }
                } else  {
                    p = lineWithSegment (
                        lineX1, lineY1,      lineX2, lineY2,      rectX1, rectY1,      rectX2,  rectY1 );
                }
            }
        } else       if (lineY1 >= rectY2) {

            // This mirrors the case above for a start below the bottom edge, using the facing side
            // edge and the bottom edge.
            if (lineY2 < rectY2) {
                if (lineX1 <= rectX1) {
                    p = lineWithSegment (
                        lineX1, lineY1,      lineX2, lineY2,      rectX1, rectY1,      rectX1,  rectY2 );
                    if (p==null) {
                        p = lineWithSegment (
                            lineX1, lineY1,      lineX2, lineY2,      rectX1, rectY2,      rectX2,  rectY2 );
                    }
                } else        if (lineX1 >= rectX2) {
                    p = lineWithSegment (
                        lineX1, lineY1,      lineX2, lineY2,      rectX1, rectY2,      rectX2,  rectY2 );
                    if (p == null) {
                        p = lineWithSegment (
                            lineX1, lineY1,      lineX2, lineY2,      rectX2, rectY1,      rectX2,  rectY2 );
                   }
                } else {
                    p = lineWithSegment (
                        lineX1, lineY1,      lineX2, lineY2,      rectX1, rectY2,      rectX2,  rectY2 );
                }
            }
        } else {

            // Start within the vertical band: only the side edge facing it can be hit, and only
            // when the end lies beyond that edge.
            if (lineX1 <= rectX1) {
                if (lineX2 > rectX1) {
                    p = lineWithSegment (
                        lineX1, lineY1,      lineX2, lineY2,      rectX1, rectY1,      rectX1,  rectY2 );
                }

            } else        if (lineX1 >= rectX2) {
                if (lineX2 < rectX2) {
                    p = lineWithSegment (
                        lineX1, lineY1,      lineX2, lineY2,      rectX2, rectY1,      rectX2,  rectY2 );
                }

            } else {
                // If the start is inside and the end is outside, the ends are swapped. The
                // recursive call then finds the edge facing the outside end, which is where the
                // line leaves the rectangle in the start-to-end direction.
                if (lineY2 <= rectY1) {
                    p = _lineWithRectangle (
                        lineX2, lineY2,      lineX1, lineY1,      rectX1, rectY1,      rectX2,  rectY2 );
                } else     if (lineY2 >= rectY2) {
                    p = _lineWithRectangle (
                        lineX2, lineY2,      lineX1, lineY1,      rectX1, rectY1,      rectX2,  rectY2 );

                } else        if (lineX2 <= rectX1)        {
                    p = _lineWithRectangle (
                        lineX2, lineY2,      lineX1, lineY1,      rectX1, rectY1,      rectX2,  rectY2 );

                } else        if (lineX2 >= rectX2)        {
                    p = _lineWithRectangle (
                        lineX2, lineY2,      lineX1, lineY1,      rectX1, rectY1,      rectX2,  rectY2 );
                } else {
                    float lineX1_;
                    float lineY1_;
                    // When both ends are inside, the start is moved one rectangle width (or
                    // height) past the end along the axis that changes more, which places it
                    // outside on the far side. Picking the larger change keeps the divisor
                    // nonzero, since equal points were excluded above. Example: rectangle
                    // 0,0,10,10, start (5,5), end (6,5) gives a new start of (15,5), and the right
                    // edge yields (10,5).
                    if (Math.abs(lineX2 - lineX1) >= Math.abs(lineY2 - lineY1)) {
                        if (lineX2 >= lineX1) {
                            lineX1_ = lineX1 + rectX2 - rectX1;
                        }else {
                            lineX1_ = lineX1 + rectX1 - rectX2;
                        }
                        lineY1_ = lineY2 + (lineX1_ - lineX2) * (lineY1 - lineY2) / (lineX1 - lineX2);
                    } else {
                        if (lineY2 >= lineY1) {
                            lineY1_ = lineY1 + rectY2 - rectY1;
                        } else {
                            lineY1_ = lineY1 + rectY1 - rectY2;
                        }
                        lineX1_ = lineX2 + (lineY1_ - lineY2) * (lineX1 - lineX2) / (lineY1 - lineY2);
                    }
                    p = _lineWithRectangle (
                        lineX1_, lineY1_,      lineX2, lineY2,      rectX1, rectY1,      rectX2,  rectY2 );
                }
            }
        }

        return p;
    }

    /**
     * The ellipse's width and height are full axes, halved below. With segmentOnly set, only
     * points between the two ray points are kept.
     */
    public static List<PointF> lineIntersectsEllipse(
        PointF ellipseCenter,
        float ellipseWidth,
        float ellipseHeight,
        float ellipseAngleInRadians,

        PointF rayStartPoint,
        PointF rayEndPoint,
        boolean segmentOnly) {

        List<PointF> result = new ArrayList<PointF>();

        float a = ellipseWidth/2;
        float b = ellipseHeight/2;
        float a2 = a*a;
        float b2 = b*b;

        // The ray is rotated by the negated angle, not the ellipse, so the ellipse can be treated
        // as axis-aligned, and found points are rotated back. Copies are passed so the caller's
        // points are not handed to rotatePoint.
        if (ellipseAngleInRadians != 0) {
            rayStartPoint = Geometry.rotatePoint(ellipseCenter, -ellipseAngleInRadians, new PointF(rayStartPoint.x, rayStartPoint.y));
            rayEndPoint = Geometry.rotatePoint(ellipseCenter, -ellipseAngleInRadians, new PointF(rayEndPoint.x, rayEndPoint.y));
        }

        float  diffRay_x = rayEndPoint.x - rayStartPoint.x;
        float  diffRay_y = rayEndPoint.y - rayStartPoint.y;
        float  diffCenterToRay_x = rayStartPoint.x - ellipseCenter.x;
        float  diffCenterToRay_y = rayStartPoint.y - ellipseCenter.y;
        // Putting start + u*(end - start) into ((x-cx)/a)^2 + ((y-cy)/b)^2 = 1 gives A*u^2 + 2*B*u
        // + (C - 1) = 0, so delta is a quarter of the discriminant. Example: unit circle at the
        // origin with a ray from (-2,0) to (2,0) gives A = 16, B = -8, C = 4, delta = 16, u = 0.25
        // and 0.75, and points (-1,0) and (1,0).
        float  A = diffRay_x * diffRay_x/a2 + diffRay_y * diffRay_y/b2;
        float  B = diffRay_x * diffCenterToRay_x/a2 + diffRay_y * diffCenterToRay_y/b2;
        float  C = diffCenterToRay_x * diffCenterToRay_x/a2 + diffCenterToRay_y * diffCenterToRay_y/b2;
        float  delta = B*B - (C - 1.0f)*A;
        float  z;
        float  x;
        float  y;
        PointF p;

        // A negative delta means the line misses the ellipse, and the list stays empty.
        if (delta >= 0) {
            z = (float)Math.sqrt(delta);
            float u1 = (-B - z)/A;
            float u2 = (-B + z)/A;
            // && binds before ||. With segmentOnly false both roots are kept even outside
            // 0..1. A tangent line adds the same point twice.
            if ((u1 >= 0.0f)  &&  (u1 <= 1.0f)  ||  !segmentOnly) {
                x = rayStartPoint.x + diffRay_x * u1;
                y = rayStartPoint.y + diffRay_y * u1;
                p = new PointF(x, y);
                if (ellipseAngleInRadians != 0) {
                    p = Geometry.rotatePoint(ellipseCenter, ellipseAngleInRadians, p);
                }

                result.add(p);
            }

            if ((u2 >= 0.0f)  &&  (u2 <= 1.0f)  ||  !segmentOnly) {
                x = rayStartPoint.x + diffRay_x * u2;
                y = rayStartPoint.y + diffRay_y * u2;
                p = new PointF(x, y);
                if (ellipseAngleInRadians != 0) {
                    p = Geometry.rotatePoint(ellipseCenter, ellipseAngleInRadians, p);
                }
                result.add(p);
            }
        }

        return result;
    }
}
