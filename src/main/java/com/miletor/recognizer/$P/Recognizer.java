/*
 * Implements the $P point-cloud gesture recognizer over strokes collected as PointF arrays.
 * addStroke appends each stroke and its tag to two parallel lists, and reset empties both.
 * recognize flattens the strokes into one Point array that carries stroke ids, then scores it
 * against every learned Gesture through classify. Learned gestures live in mGestures and survive
 * reset, so one recognizer can be trained once and reused across drawings.
 */
package com.miletor.recognizer.$P;

import android.graphics.PointF;

import com.miletor.recognizer.IRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

public class Recognizer implements IRecognizer {
    private ArrayList<PointF[]> mStrokes = new ArrayList<PointF[]>();
    public ArrayList<Gesture> mGestures = new ArrayList<Gesture>();
	/**
	 * Each tag sits at the same index as its stroke in mStrokes; addStroke and reset keep the two
	 * lists the same length.
	 */
	private ArrayList<Object> mStrokesTag = new ArrayList<Object>();
    
    Recognizer() {
    	reset();
    }
    
	@Override
	public ArrayList<PointF[]> getStrokes() {
		return mStrokes;
	}

	@Override
	public Object getStrokeTag(PointF[] stroke) {
		// indexOf compares arrays by identity, so the argument must be the very array passed to
		// addStroke. Any other array gives -1, and get then throws IndexOutOfBoundsException.
		int index = mStrokes.indexOf(stroke);
		return mStrokesTag.get(index);
	}
	
    @Override
    public void reset() {
    	mStrokes.clear();
    	mStrokesTag.clear();
    }

    @Override
    public void addStroke(PointF[] pts, Object tag) {
    	mStrokes.add(pts);
    	mStrokesTag.add(tag);
    }

    
    /**
     * Adds gesture to learning set
     */
    public void learn(Gesture gesture) {
        mGestures.add(gesture);
    }
    
    /**
     * Recognizes the gesture of added strokes.
     */
    @Override
    public String recognize() {
    	
    	Gesture[] trainingSet = new ArrayList<Gesture>(mGestures).toArray(new Gesture[0]);
    	
    	// Fewer than three points skip matching. With no strokes, toArray returns its one-slot
    	// argument, so the length is 1 and the answer is "line". With no gestures learned the
    	// answer is classify's empty string.
    	if (strokeForGesture().length > 2) {
	    	// strokeForGesture rebuilds the point array on every call, so the length test and the
	    	// match each convert every stroke.
	    	return Recognizer.classify(new Gesture(strokeForGesture()), trainingSet);
    	} else {
    		return "line";
    	}
    }
    
    /**
     * Returns strokes as array of Point.
     */
    private Point[] strokeForGesture() {
        int length = this.getStrokes().size();
        ArrayList<Point> points = new ArrayList<Point>();
        for (int i = 0; i < length; i++)
        {
        	// Stroke ids start at 1 and follow the order in which strokes were added, so the first
        	// stroke matches Point.DEFAULT_STROKE_ID.
        	Point[] pointGroup = convert(this.getStrokes().get(i), i + 1);
            points.addAll(Arrays.asList(pointGroup));
        }
        return points.toArray(new Point[1]);
    }

    private Point[] convert(PointF[] points, int strokeId) {
        int length = points.length;
        Point[] result = new Point[length];
        for (int i=0; i<length; i++) {
        	PointF p = points[i];
            result[i] = new Point(p.x, p.y, strokeId);
        }
        return result;
    }

    /**
     * Iterates through $P template set and returns name of best matching template.
     */
    public static String classify(Gesture candidate, Gesture[] trainingSet) {
        float minDistance = Float.MAX_VALUE;
        String gestureClass = "";
        for (Gesture template : trainingSet)
        {
            float dist = greedyCloudMatch(candidate.points, template.points);
            // Strict less-than keeps the first of several equally distant templates.
            if (dist < minDistance)
            {
                minDistance = dist;
                gestureClass = template.name;
            }
            
        }
        return gestureClass;
    }
    
    private static float greedyCloudMatch(Point[] points1, Point[] points2) {
        int n = points1.length;
        float eps = 0.5f; // controls #alignments to try (step size)
        // The number of starting points tried grows with the square root of n. For n = 32, step is
        // floor(5.66) = 5, giving starts 0, 5, …, 30: seven alignments in each direction.
        int step = (int)Math.floor(Math.pow(n, 1.0f - eps));
        float minDistance = Float.MAX_VALUE;
        for (int i = 0; i < n; i += step) {
            float dist1 = cloudDistance(points1, points2, i); // match points1 to points2
            // Greedy matching gives different sums depending on which cloud picks first, so both
            // directions are tried and the smaller sum is kept.
            float dist2 = cloudDistance(points2, points1, i); // match points2 to points1
            minDistance = Math.min(minDistance, Math.min(dist1, dist2));
        }
        return minDistance;
    }
    
    private static float cloudDistance(Point[] points1, Point[] points2, int startIndex) {
        // Only points1's length is used and j indexes points2 up to it, so points2 must hold at
        // least as many points.
        int n = points1.length;
        boolean[] matched = new boolean[n]; 
        Arrays.fill(matched, false);
        float sum = 0;
        int i = startIndex;
        do {
            int index = -1;
            float minDistance = Float.MAX_VALUE;
            for (int j = 0; j < n; j++)
            {
                // Each point of points2 can be taken once. Going round the ring from startIndex,
                // each point of points1 takes the nearest point still free.
                if (!matched[j])
                {
                    float dist = Gesture.sqrEuclideanDistance(points1[i], points2[j]);
                    if (dist < minDistance)
                    {
                        minDistance = dist;
                        index = j;
                    }
                }
            }
            matched[index] = true;
            // Earlier matches weigh more because they had more free choices. With n = 4 and
            // startIndex = 2, points 2, 3, 0 and 1 get weights 1, 0.75, 0.5 and 0.25.
            float weight = 1.0f - ((i - startIndex + n) % n) / (1.0f * n);  
            sum += weight * minDistance;
            i = (i + 1) % n;
        } while (i != startIndex);
        return sum;
    }
	
}
