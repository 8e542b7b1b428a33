/*
 * Contract for a stroke recognizer: strokes are added with a tag, recognized into a String result,
 * and cleared by reset.
 */
package com.miletor.recognizer;

import android.graphics.PointF;

import java.util.ArrayList;

public interface IRecognizer {

    void addStroke(PointF[] sketch, Object strokeTag);
    String recognize();
    void reset();
    ArrayList<PointF[]> getStrokes();
    Object getStrokeTag(PointF[] stroke);
}
