/*
 * Maps a recognizer name to a preset instance; only "$P" is known, and other names yield null.
 */
package com.miletor.recognizer;

import com.miletor.recognizer.$P.Preset;

public class RecognizerFactory {
    public static IRecognizer createPreset(String recognizer) {
        if (recognizer.equals("$P"))
            return Preset.createPresetRecognizer();
        return null;
    }
}
