/*
 * Simplifies a polyline with the Douglas-Peucker method, keeping the endpoints plus each point
 * that lies farther than the tolerance from the chord of its span. The public method collects kept
 * indexes through the recursive helper, then sorts them and returns those points in order.
 */
package com.miletor.diagrafo.util;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class DouglasPeuckerReduction {

	public static PointF[] douglasPeuckerReduction(PointF[] Points, float Tolerance) {		
		if (Points == null || Points.length < 4) { // Too few points to simplify
			return Points;
		}

		int firstPoint = 0;
		int lastPoint = Points.length - 1;
		List<Integer> pointIndexesToKeep = new Vector<Integer>();

		pointIndexesToKeep.add(firstPoint);
		pointIndexesToKeep.add(lastPoint);

		// Skip trailing points that coincide with the first one
		while (lastPoint > firstPoint && Points[firstPoint].equals(Points[lastPoint])) {
			lastPoint--;
		}

		// The original last index was already kept above, so only the span searched shrinks.
		douglasPeuckerReduction(Points, firstPoint, lastPoint, Tolerance, pointIndexesToKeep);

		List<PointF> returnPoints = new ArrayList<PointF>();
		// The recursion adds indexes out of order, so they are sorted back into stroke order.
		Collections.sort(pointIndexesToKeep);
		for (Integer index : pointIndexesToKeep) {
			returnPoints.add(Points[index]);
		}

		return returnPoints.toArray(new PointF[1]);
	}

	private static void douglasPeuckerReduction(PointF[] points, int firstPoint, int lastPoint, float tolerance, List<Integer> pointIndexesToKeep) {
		float maxDistance = 0;
		int indexFarthest = 0;

		for (int index = firstPoint; index < lastPoint; ++index) {
			float distance = perpendicularDistance(points[firstPoint], points[lastPoint], points[index]);

			if (distance > maxDistance) {
				maxDistance = distance;
				indexFarthest = index;
			}
		}

		if (maxDistance > tolerance && indexFarthest != 0) {
			pointIndexesToKeep.add(indexFarthest);

			douglasPeuckerReduction(points, firstPoint, indexFarthest, tolerance, pointIndexesToKeep);
			douglasPeuckerReduction(points, indexFarthest, lastPoint, tolerance, pointIndexesToKeep);
		}
	}

	private static float perpendicularDistance(PointF Point1, PointF Point2, PointF Point) { 
		// Twice the triangle's area from the shoelace formula, divided by the base length, gives
		// its height: for (0,0), (4,0) and (1,3) the area is 6 and the base 4, and 6 / 4 * 2 gives
		// 3.
		float area = (float)Math.abs(.5 * ( Point1.x * Point2.y + Point2.x *
				Point.y + Point.x * Point1.y - Point2.x * Point1.y - Point.x *
				Point2.y - Point1.x * Point.y ) );

		float bottom = (float)Math.sqrt(Math.pow(Point1.x - Point2.x, 2) + Math.pow(Point1.y - Point2.y, 2));
		return area / bottom * 2;
	} 
}
