/*
 * Holds one sampled point of a drawn gesture: its coordinates, the 1-based stroke it belongs to, a
 * pressure and a time in milliseconds. The @SerializedName keys fix the one-letter JSON field
 * names that Gson reads and writes when gesture sets are saved or loaded, so renaming a Java field
 * leaves stored files readable. Constructors that take no timestamp stamp the point with the
 * current uptime.
 */
package com.miletor.recognizer.$P;

import android.os.SystemClock;

import com.google.gson.annotations.SerializedName;

public class Point {
    public static final float DEFAULT_PRESSURE = 1.0f;
    public static final int DEFAULT_STROKE_ID = 1;
    @SerializedName("x") public float x;
    @SerializedName("y") public float y;
    @SerializedName("s") public int strokeId = DEFAULT_STROKE_ID;
    @SerializedName("p") public float pressure = DEFAULT_PRESSURE;
    @SerializedName("t") public int timestamp;

    public Point(Point other) {
        x = other.x;
        y = other.y;
        strokeId = other.strokeId;
        pressure = other.pressure;
        timestamp = other.timestamp;
    }
    public Point(float _x, float _y) {
        x = _x;
        y = _y;
        strokeId = DEFAULT_STROKE_ID;
        pressure = DEFAULT_PRESSURE;
        // The int cast keeps only the low 32 bits of uptimeMillis, so after 2^31 ms (about 24.8
        // days) of uptime the stored value becomes negative.
        timestamp = (int)SystemClock.uptimeMillis();
    }
    public Point (float _x, float _y, int _strokeId) {
        x = _x;
        y = _y;
        strokeId = _strokeId;
        pressure = DEFAULT_PRESSURE;
        timestamp = (int)SystemClock.uptimeMillis();
    }
    public Point (float _x, float _y, int _strokeId, float _pressure) {
        x = _x;
        y = _y;
        strokeId = _strokeId;
        pressure = _pressure;
        timestamp = (int)SystemClock.uptimeMillis();
    }
    /**
     * This differs from the four-argument constructor above only in argument order, (float, int)
     * against (int, float). The literal types at a call site pick either a stroke id with a fresh
     * timestamp or a given timestamp with the default stroke id.
     */
    public Point (float _x, float _y, float _pressure, int _timestamp) {
        x = _x;
        y = _y;
        strokeId = DEFAULT_STROKE_ID;
        pressure = _pressure;
        timestamp = _timestamp;
    }
    public Point (float _x, float _y, int _strokeId, float _pressure, int _timestamp) {
        x = _x;
        y = _y;
        strokeId = _strokeId;
        pressure = _pressure;
        timestamp = _timestamp;
    }
}
