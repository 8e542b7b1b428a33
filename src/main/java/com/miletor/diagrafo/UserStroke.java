package com.miletor.diagrafo;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.miletor.diagrafo.util.ArrayUtils;
import com.miletor.diagrafo.util.Geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * Path that also records raw points. addPointF only fills the point list, so path segments must be
 * added separately.
 */
public class UserStroke extends Path {
	private List<PointF> points = new ArrayList<PointF>();

	public void addPointF(float x, float y) {	
		points.add(new PointF(x, y));
	}

	/**
	 * Clears both so the path and point list stay in step.
	 */
	public void reset() {
		super.reset();
		points.clear();
	}

	public PointF[] getPoints() {
		PointF[] point_array =  new PointF[points.size()]; 
		points.toArray(point_array); 
		return point_array;
	}

	/**
	 * The real extent of all the points, a level or upright line included. An empty list gives an
	 * empty rect at 0,0.
	 */
	public static RectF getBoundingBox(ArrayList<PointF[]> strokes) {
		if (strokes.isEmpty())
			return new RectF();

		return Geometry.findBoundingBox(ArrayUtils.merge(strokes));
	} 
}
