/*
 * Helpers that copy, extend, flatten and interpolate PointF arrays.
 */
package com.miletor.diagrafo.util;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;

public class ArrayUtils {

	public static PointF[] createCopiedArray(PointF[] points) {
		int count = points.length;
		PointF[] destPoints = new PointF[count];
		for(int i = 0; i < count; ++i) {
			destPoints[i] = new PointF(points[i].x, points[i].y);
		}
		return destPoints;
	}
	
	public static ArrayList<PointF> createCopiedArrayAsArrayList(PointF[] points) {
		// The list is new but holds the same PointF objects, unlike createCopiedArray.
		return new ArrayList<PointF>(Arrays.asList(points));
	}
	
	public static PointF[] add(PointF[] points, PointF point) {
		ArrayList<PointF> lst = new ArrayList<PointF>();
		for(PointF o : points) {
			lst.add(o);
		}
		lst.add(point);
		return lst.toArray(new PointF[lst.size()]);
	}
	
	public static PointF[] merge(ArrayList<PointF[]> strokes) {
		ArrayList<PointF> points = new ArrayList<PointF>();
		
		for(PointF[] stroke : strokes) {
			points.addAll(Arrays.asList(stroke));
		}
		
		return points.toArray(new PointF[points.size()]);
	}
	
	/**
	 * Returns num + 1 evenly spaced points from a to b, e.g. num 4 gives t of 0, 0.25, 0.5, 0.75
	 * and 1; t adds up in float steps, so the last point can land a rounding error away from b.
	 */
	public static PointF[] line(PointF a, PointF b, int num) {
		float dx = b.x - a.x;
		float dy = b.y - a.y;
		float step = 1F/num;
		float t = 0F;

		PointF[] line = new PointF[num + 1];
			
		for(int i = 0; i <= num; ++i) {
			line[i] = new PointF(a.x + dx * t, a.y + dy * t);
			t += step;
		}
		
		return line;
	}
}
