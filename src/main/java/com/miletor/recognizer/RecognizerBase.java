package com.miletor.recognizer;

import android.graphics.PointF;

import com.miletor.diagrafo.util.Geometry;

public class RecognizerBase {
    /**
     * About 0.618. Since PHI squared equals 1 - PHI, one probe point carries over after each
     * narrowing.
     */
    static final float PHI = 0.5f * (-1.0f + (float)Math.sqrt(5.0));

    // Various recognition algorithms that can be used for
    //  finding the best match to a template
    //
    // Returns the best match (an array with the first element being the
    //  value, the second element being the angle, and the third element being
    //  the number of iterations)
    protected float[] goldenSectionSearch(PointF[] points1, PointF[] points2, float a, float b, float threshold)
    {
        // a and b are radians. For example, with a = 0 and b = 1, the probes land near 0.382 and
        // 0.618.
        float x1 = PHI * a + (1.0f - PHI) * b;
        PointF[] newPoints = Geometry.rotatePoints(points1, x1);
        float fx1 = Geometry.pathDistance(newPoints, points2);
        float x2 = (1.0f - PHI) * a + PHI * b;
        float fx2 = Geometry.pathDistance(Geometry.rotatePoints(points1, x2), points2);
        // Counts distance evaluations, so it starts at 2 for the two probes above. The third
        // element returned holds this count.
        float i = 2.0f;
        while (Math.abs(b - a) > threshold) {
            if (fx1 < fx2)
            {
                b = x2;
                // The kept probe becomes the other one, so each pass costs a single new
                // evaluation.
                x2 = x1;
                fx2 = fx1;
                x1 = PHI * a + (1.0f - PHI) * b;
                fx1 = Geometry.pathDistance(Geometry.rotatePoints(points1, x1), points2);
            }
            else
            {
                a = x1;
                x1 = x2;
                fx1 = fx2;
                x2 = (1.0f - PHI) * a + PHI * b;
                fx2 = Geometry.pathDistance(Geometry.rotatePoints(points1, x2), points2);
            }
            i++;
        }

        // Returns the distance and the interval midpoint in degrees.
        return new float[] {Math.min(fx1, fx2), Geometry.radians2Degrees((b + a) / 2.0f), i};
    }

    // Closed-form best rotation between two interleaved x/y vectors
    //  by cosine distance
    protected float[] optimalCosineDistance(float[] v1, float[] v2)
    {
        float a = 0.0f, b = 0.0f;

        int count = Math.min(v1.length, v2.length);
        // Both arrays hold x,y pairs. If the shorter length is odd, v[i + 1] goes past its end.
        for (int i = 0; i < count; i += 2)
        {
            a += v1[i] * v2[i] + v1[i + 1] * v2[i + 1];
            b += v1[i] * v2[i + 1] - v1[i + 1] * v2[i];
        }
        // atan keeps the angle within ±90 degrees.
        float angle = (float)Math.atan(b / a);
        // acos is only defined for arguments within [-1, 1], so the vectors need unit length.
        float distance = (float)Math.acos(a * Math.cos(angle) + b * Math.sin(angle));
        return new float[] {distance, Geometry.radians2Degrees(angle), 0.0f};
    }

    // Steps the rotation angle while the path distance keeps decreasing
    protected float[] hillClimbSearch(PointF[] points1, PointF[] points2, float D, float step)
    {
        // D must be the distance at angle 0. The step is in degrees, and its sign sets the
        // direction.
        float i = 0.0f;
        float theta = 0.0f;
        float d = D, f;
        do {
            f = d;
            theta += step;
            PointF[] newPoints = Geometry.rotatePoints(points1, Geometry.degrees2Radians(theta));
            d = Geometry.pathDistance(newPoints, points2);
            i++;
        }
        while (d <= f);

        return new float[] {f, theta - step, i};
    }

    // Exhaustive search
    protected float[] fullSearch(PointF[] points1, PointF[] points2)
    {
        // Angle 0 is the starting best, so ties keep the unrotated match and then the earliest
        // angle.
        float bestA = 0.0f, bestD = Geometry.pathDistance(points1, points2);
        // 361 whole-degree rotations. The fixed count of 360 is what gets reported.
        for (int i = -180; i <= 180; i++)
        {
            PointF[] newPoints = Geometry.rotatePoints(points1, Geometry.degrees2Radians(i));
            float d = Geometry.pathDistance(newPoints, points2);
            if (d < bestD) {
                bestD = d;
                bestA = i;
            }
        }
        return new float[] {bestD, bestA, 360.0f};
    }
}
