/*
 * Holds one process-wide list of recognizer gestures in a static field that is set and read as the
 * same list reference.
 */
package com.miletor.diagrafo;

import com.miletor.recognizer.$P.Gesture;

import java.util.List;

public class DiagrafoContext {
    
    private static List<Gesture> gestures;
    
    public static List<Gesture> getGestures() {
        return gestures;
    }
    
    public static void setGestures(List<Gesture> gestures) {
        DiagrafoContext.gestures = gestures;
    }
}
