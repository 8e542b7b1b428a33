/*
 * Feeds hand-built MotionEvents to a MoveGestureDetector and records each listener callback as a
 * string in calls, so a test can compare the whole callback order at once. A single finger yields
 * no callbacks at all. With two fingers, begin comes before moves that report how the mean of the
 * finger positions shifted. A further finger ends that gesture and begins a new one.
 */
package com.miletor.gesture;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoveGestureDetectorTest {

    /**
     * A fresh list for every test, since JUnit builds a new instance per test method.
     */
    private final List<String> calls = new ArrayList<String>();

    private final MoveGestureDetector detector = new MoveGestureDetector(RuntimeEnvironment.getApplication(),
            new MoveGestureDetector.OnMoveGestureListener() {
                @Override
                public boolean onMove(MoveGestureDetector detector) {
                    calls.add("move " + detector.getFocusDelta().x + "," + detector.getFocusDelta().y);
                    return true;
                }

                @Override
                public boolean onMoveBegin(MoveGestureDetector detector) {
                    calls.add("begin");
                    return true;
                }

                @Override
                public void onMoveEnd(MoveGestureDetector detector) {
                    calls.add("end");
                }
            });

    /**
     * Fingers at the given x, y pairs.
     */
    private void send(int action, float... xy) {
        // Pointer ids equal their index and an odd trailing value is dropped; every event has time
        // 0 and precision 1, so only the action and the positions differ.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        detector.onTouchEvent(MotionEvent.obtain(0, 0, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void oneFingerIsLeftToDrawing() {
        send(MotionEvent.ACTION_DOWN, 10, 10);
        send(MotionEvent.ACTION_MOVE, 50, 10);
        send(MotionEvent.ACTION_UP, 50, 10);

        assertEquals(new ArrayList<String>(), calls);
    }

    @Test
    public void twoFingersPanAndAThirdDoesNotMakeItJump() {
        send(MotionEvent.ACTION_DOWN, 10, 10);
        // The pointer index in the action bits marks the new finger as index 1.
        send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10, 30, 10);
        // Positions are unchanged here; the expected list has begin but no move for this event.
        send(MotionEvent.ACTION_MOVE, 10, 10, 30, 10);
        // The mean moves from (20,10), between (10,10) and (30,10), to (30,30), giving the
        // expected move of 10,20.
        send(MotionEvent.ACTION_MOVE, 20, 30, 40, 30);
        send(MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 30, 40, 30, 90, 90);
        send(MotionEvent.ACTION_MOVE, 20, 30, 40, 30, 90, 90);
        // The third finger shifted the mean to (50,50), but the restarted gesture measures from
        // there, so only the step to (53,50) shows, as 3,0.
        send(MotionEvent.ACTION_MOVE, 23, 30, 43, 30, 93, 90);

        assertEquals("[begin, move 10.0,20.0, end, begin, move 3.0,0.0]", calls.toString());
    }
}
