/*
 * Base of the app's Robolectric tests. Each helper drives the UI as a user would, then idles the
 * main looper so posted and delayed work runs before the next assertion. start goes from the
 * launcher intent through the splash screen. follow takes the activity the previous one started,
 * checks its class and sets it up. The other helpers read and answer the newest AlertDialog, or
 * click rows, footers and row menus. The class carries the runner and a tall screen qualifier for
 * every subclass.
 */
package com.miletor.diagrafo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.miletor.diagram.FolderSerializer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Runs the app as Android does: from its launcher intent, one started activity after another.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public abstract class AppTest {

    /**
     * Each test has its own storage, while the app keeps its data folder for the whole process.
     */
    @Before
    public void forgetDataFolder() throws Exception {
        // Clears the static root field by reflection, so the next getRootDir call looks the folder
        // up again in this test's storage.
        Field root = FolderSerializer.class.getDeclaredField("root");
        root.setAccessible(true);
        // The target is null because root is static.
        root.set(null, null);
    }

    /**
     * The data folder goes, as when the storage is taken out: nothing can be saved into it.
     */
    static void removeDataFolder(Activity activity) {
        File root = FolderSerializer.getRootDir(activity);
        // A directory must be empty to be deleted, so the samples file goes first. Any other file
        // left in the folder keeps it in place.
        new File(root, "Samples.diagrafo").delete();
        root.delete();
    }

    static void idle(long millis) {
        // Moves Robolectric's clock forward by that time and runs every main-looper task that
        // falls due, so posted delays and timeouts fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * SplashActivity from the launcher intent, its delayed work, then the screen it opens.
     */
    static FoldersActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.miletor.diagrafo");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Advances far enough for the splash screen's delayed start to have run.
        idle(5000);
        return follow(splash, FoldersActivity.class);
    }

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the intent off Robolectric's queue, so each started activity can be followed only
        // once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible, as a launch does.
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle(100);
        return activity;
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button) {
        // Presses a button of the newest dialog, such as AlertDialog.BUTTON_POSITIVE, then lets
        // its handlers run.
        dialog().getButton(button).performClick();
        idle(100);
    }

    /**
     * Types into the open prompt and confirms it.
     */
    static void answer(String text) {
        // The first EditText in the dialog's view tree, found depth first.
        EditText edit = find(dialog().getWindow().getDecorView(), EditText.class);
        edit.setText(text);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * The text the open dialog shows in its content.
     */
    static String message() {
        // R here is the app's own R class, so this is the app's content id, not
        // android.R.id.content.
        return find(dialog().findViewById(R.id.content), TextView.class).getText().toString();
    }

    static String promptText() {
        return find(dialog().getWindow().getDecorView(), EditText.class).getText().toString();
    }

    static <V extends View> V find(View view, Class<V> type) {
        // A depth-first search that also tests the view itself, so a caller that passes an
        // EditText gets it back. It returns null when nothing in the tree matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The list's footer: the add button.
     */
    static void clickFooter(Activity activity) {
        ListView list = activity.findViewById(R.id.list);
        // ListView children are only the rows that are laid out, so the last child is the footer
        // only while every row is on screen.
        list.getChildAt(list.getChildCount() - 1).performClick();
        idle(100);
    }

    static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        // Child index equals adapter position only while the list is scrolled to the top.
        return list.getChildAt(position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The row's menu button, then that item of the menu it opens.
     */
    static void rowMenu(View row, int item) {
        row.findViewById(R.id.menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener directly with the item found by id, as a tap on that
        // item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle(100);
    }

    static void clickRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        // The position is passed as the item id as well.
        list.performItemClick(list.getChildAt(position), position, position);
        idle(100);
    }

    /**
     * A folder made with the footer button, opened on its diagrams.
     */
    static DiagramsActivity newFolder(FoldersActivity folders, String name) {
        clickFooter(folders);
        answer(name);
        // Fails unless confirming the name started DiagramsActivity.
        return follow(folders, DiagramsActivity.class);
    }

    static DrawingActivity newDiagram(DiagramsActivity diagrams, String name) {
        clickFooter(diagrams);
        answer(name);
        return follow(diagrams, DrawingActivity.class);
    }

    /**
     * One finger down at the first point, moved through all of them, and up at the last.
     */
    static void touch(View view, float... xy) {
        long down = SystemClock.uptimeMillis();
        // Index of the last x in xy; four values give 2.
        int last = xy.length - 2;
        // One event per point plus one more: DOWN first, MOVE for every point after it, and a
        // final UP at the last point. The two points (x,y,x,y) give DOWN, MOVE, UP.
        for (int i = 0; i <= last + 2; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int at = Math.min(i, last);
            // i steps by 2, so the event times are 10 ms apart. The looper clock does not move, so
            // nothing posted runs during the stroke.
            MotionEvent event = MotionEvent.obtain(down, down + i * 5L, action, xy[at], xy[at + 1], 0);
            view.dispatchTouchEvent(event);
            // Returns the event to the pool once it has been dispatched.
            event.recycle();
        }
    }
}
