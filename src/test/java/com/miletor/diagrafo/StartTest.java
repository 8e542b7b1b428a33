/*
 * Launches the app through AppTest's start(), prints the folder list's rows and checks what the
 * launch leaves behind: one folder, "Samples", holding five diagrams changed today, a grid_type
 * preference of "3", and a gesture set whose templates all have NUM_POINTS points, 18 of them
 * named "line".
 */
package com.miletor.diagrafo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.ListView;

import com.miletor.recognizer.$P.Gesture;

import org.junit.Test;

import java.util.List;

/**
 * The start: README's start command runs this test, which prints the folders screen's rows.
 */
public class StartTest extends AppTest {

    @Test
    public void launchInstallsSamplesLoadsGesturesAndListsFolders() {
        FoldersActivity folders = start();

        ListView list = folders.findViewById(R.id.list);
        System.out.println("Folders:");
        // The loop stops before the last list row, so with the asserted count of 2 only row 0, the
        // Samples folder, is printed.
        for (int i = 0; i < list.getCount() - 1; i++) {
            System.out.println("  " + text(row(folders, i), R.id.name) + " | " + text(row(folders, i), R.id.count)
                    + " | " + text(row(folders, i), R.id.changed));
        }

        assertEquals(2, list.getCount());
        assertEquals("Samples", text(row(folders, 0), R.id.name));
        assertEquals("5 diagrams", text(row(folders, 0), R.id.count));
        assertTrue(text(row(folders, 0), R.id.changed).startsWith("Changed today at "));
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(folders).getString("grid_type", null));

        List<Gesture> gestures = DiagrafoContext.getGestures();
        int lines = 0;
        // Every loaded gesture, not only the lines, must already hold exactly NUM_POINTS points.
        for (Gesture gesture : gestures) {
            assertEquals(Gesture.NUM_POINTS, gesture.points.length);
            lines += gesture.name.equals("line") ? 1 : 0;
        }
        assertEquals(18, lines);
    }
}
