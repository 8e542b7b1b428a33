/*
 * Exercises the $P recognizer: Preset save and load, how a Gesture built from points is resampled,
 * centred and scaled, and recognition of strokes against templates. Templates are normalized and
 * handed to DiagrafoContext.setGestures before RecognizerFactory.createPreset builds a recognizer.
 * That recognizer then takes strokes through addStroke and answers with recognize.
 */
package com.miletor.recognizer;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import com.miletor.diagrafo.DiagrafoContext;
import com.miletor.recognizer.$P.Gesture;
import com.miletor.recognizer.$P.Point;
import com.miletor.recognizer.$P.Preset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecognizerTest {

    /**
     * Pairs x, y values into points; an odd trailing value is dropped.
     */
    private static PointF[] stroke(float... xy) {
        PointF[] points = new PointF[xy.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(xy[2 * i], xy[2 * i + 1]);
        }
        return points;
    }

    /**
     * Numbers strokes consecutively from strokeId, so cloud(1, a, b) tags a's points 1 and b's 2;
     * the next test shows the Gesture(Point[]) constructor already yields a normalized 32-point
     * cloud.
     */
    private static Gesture cloud(int strokeId, PointF[]... strokes) {
        List<Point> points = new ArrayList<Point>();
        for (PointF[] stroke : strokes) {
            for (PointF p : stroke) {
                points.add(new Point(p.x, p.y, strokeId));
            }
            strokeId++;
        }
        return new Gesture(points.toArray(new Point[0]));
    }

    @Test
    public void savedPresetLoadsBackAndRecognizesAddedStrokes() {
        Gesture rectangle = new Gesture(stroke(0, 0, 100, 0, 100, 60, 0, 60, 0, 0), "rectangle");
        Gesture ellipse = new Gesture(stroke(50, 0, 85, 10, 100, 30, 85, 50, 50, 60, 15, 50, 0, 30, 15, 10, 50, 0), "ellipse");
        String file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "preset.json").getPath();

        Preset.save(Arrays.asList(rectangle, ellipse), file);
        List<Gesture> loaded = Preset.load(file);

        assertEquals("rectangle", loaded.get(0).name);
        // The third rectangle corner (100,60) comes back unchanged, so load returns raw
        // coordinates and the loop below must normalize them.
        assertEquals(60f, loaded.get(0).points[2].y, 0f);
        for (Gesture gesture : loaded) {
            gesture.normalize();
        }
        DiagrafoContext.setGestures(loaded);
        IRecognizer recognizer = RecognizerFactory.createPreset("$P");
        // A rectangle about 210 by 120, far from the origin and closed slightly off its start;
        // only its shape should decide the match.
        PointF[] drawn = stroke(200, 300, 410, 305, 405, 420, 195, 415, 202, 298);
        recognizer.addStroke(drawn, "tag");
        assertEquals("rectangle", recognizer.recognize());
        // The tag is looked up by the same PointF array that was passed to addStroke.
        assertEquals("tag", recognizer.getStrokeTag(drawn));
    }

    @Test
    public void normalizedCloudsHave32PointsScaledByTheLargerSideAroundTheOrigin() {
        Gesture line = cloud(1, stroke(10, 50, 210, 50));
        Gesture dense = cloud(1, stroke(0, 0, 1, 1, 2, 0, 3, 1, 4, 0, 5, 1, 6, 0, 7, 1, 8, 0, 9, 1, 10, 0, 11, 1,
                12, 0, 13, 1, 14, 0, 15, 1, 16, 0, 17, 1, 18, 0, 19, 1, 20, 0, 21, 1, 22, 0, 23, 1, 24, 0, 25, 1,
                26, 0, 27, 1, 28, 0, 29, 1, 30, 0, 31, 1, 32, 0, 33, 1, 34, 0, 35, 1, 36, 0, 37, 1, 38, 0, 39, 1));
        // All three points are equal, so the size is zero; the test only requires 32 centred
        // points from it.
        Gesture tap = cloud(1, stroke(5, 5, 5, 5, 5, 5));

        for (Gesture gesture : Arrays.asList(line, dense, tap)) {
            assertEquals(Gesture.NUM_POINTS, gesture.points.length);
            float cx = 0, cy = 0;
            for (Point p : gesture.points) {
                cx += p.x;
                cy += p.y;
            }
            assertEquals(0f, cx, 1e-4f);
            assertEquals(0f, cy, 1e-4f);
        }
        // The line is 200 wide and 0 high; dividing by the larger side and centring puts its ends
        // at -0.5 and 0.5 and every y at 0.
        assertEquals(-0.5f, line.points[0].x, 1e-4f);
        assertEquals(0.5f, line.points[31].x, 1e-4f);
        assertEquals(0f, line.points[15].y, 0f);

        // Normalizing an already normalized cloud again must leave x unchanged.
        Point[] once = line.points.clone();
        line.normalize();
        for (int i = 0; i < once.length; i++) {
            assertEquals(once[i].x, line.points[i].x, 1e-4f);
        }
    }

    @Test
    public void resampledPointsStayOnTheirStroke() {
        // The two diagonals cross at (50,50); resampling must keep every point on its own stroke
        // rather than spread points between strokes.
        Gesture x = cloud(1, stroke(0, 0, 100, 100), stroke(100, 0, 0, 100));

        // each point lies on the line through its own stroke's first and last point
        for (int s = 1; s <= 2; s++) {
            List<Point> points = new ArrayList<Point>();
            for (Point p : x.points) {
                if (p.strokeId == s) {
                    points.add(p);
                }
            }
            // The cross product of b-a and p-a is zero exactly when p lies on the line through a
            // and b.
            Point a = points.get(0), b = points.get(points.size() - 1);
            for (Point p : points) {
                assertEquals(0f, (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x), 1e-4f);
            }
        }
    }

    /**
     * Each template of set.json, drawn bigger, a little stretched, wobbling and the other way
     * round, is recognized as itself among all of them, with "line" in its rotated copies.
     */
    @Test
    public void everyTemplateRecognizesItsShapeDrawnByHand() {
        // Loaded twice, so the raw list keeps its coordinates while the second, separate list is
        // normalized as templates.
        List<Gesture> raw = Preset.loadFromAssets(RuntimeEnvironment.getApplication(), "set.json");
        List<Gesture> templates = new ArrayList<Gesture>();
        for (Gesture gesture : Preset.loadFromAssets(RuntimeEnvironment.getApplication(), "set.json")) {
            gesture.normalize();
            templates.add(gesture);
        }
        DiagrafoContext.setGestures(templates);

        for (Gesture template : raw) {
            // A new recognizer per template keeps each shape's strokes apart from those of the
            // previous shape.
            IRecognizer recognizer = RecognizerFactory.createPreset("$P");
            // Takes the stroke count from the last point, which relies on stroke ids rising
            // through the points.
            int strokes = template.points[template.points.length - 1].strokeId;
            for (int s = 1; s <= strokes; s++) {
                List<PointF> drawn = new ArrayList<PointF>();
                for (Point p : template.points) {
                    if (p.strokeId == s) {
                        // Point i gets an offset of 3*sin(1.7*i), about 2.97 at i=1, added to x
                        // and subtracted from y.
                        float wobble = (float) Math.sin(drawn.size() * 1.7) * 3;
                        // Inserting at index 0 reverses the stroke; points are scaled 2.4 across
                        // and 2.1 down, then moved by (300,200).
                        drawn.add(0, new PointF(300 + p.x * 2.4f + wobble, 200 + p.y * 2.1f - wobble));
                    }
                }
                recognizer.addStroke(drawn.toArray(new PointF[0]), null);
            }
            assertEquals(template.name, recognizer.recognize());
        }
    }
}
