/*
 * Exercises the folder list screen end to end through the shared AppTest helpers. Folder files are
 * written straight into the serializer's root directory, and the activity is rebuilt so that it
 * reads them. The tests then check rows, prompts, dialogs, toasts and started activities. A
 * Samples folder is already present after start(), and several tests rely on it as a taken name or
 * as the only folder. Files on disk and rows in the list are checked together, so each action is
 * seen to reach both.
 */
package com.miletor.diagrafo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.miletor.diagram.Diagram;
import com.miletor.diagram.Folder;
import com.miletor.diagram.FolderSerializer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

public class FoldersTest extends AppTest {

    /**
     * Writes a folder holding diagrams d0 to d(n-1) as name.diagrafo in the root directory and
     * returns its file. The modification time is set only after saving, because writing the file
     * would otherwise leave the current time and the "Changed" text could not be steered.
     */
    private static File save(FoldersActivity activity, String name, int diagrams, long lastModified) {
        Folder folder = new Folder(name);
        for (int i = 0; i < diagrams; i++) {
            folder.addDiagram(new Diagram("d" + i));
        }
        File file = new File(FolderSerializer.getRootDir(activity), name + ".diagrafo");
        FolderSerializer.save(folder, file.getPath());
        file.setLastModified(lastModified);
        return file;
    }

    /**
     * Finds a visible folder row by its name text, or returns null when none matches; tests use
     * that null to assert that a folder is absent. The last child is skipped because it is not a
     * folder row: after the only folder is deleted, the list still counts one entry.
     */
    private static View rowNamed(FoldersActivity folders, String name) {
        ListView list = folders.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount() - 1; i++) {
            if (text(list.getChildAt(i), R.id.name).equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void listsEachFolderFileWithItsCountDateAndStrip() throws Exception {
        FoldersActivity folders = start();
        // Noon of the previous day is used so that the "yesterday" wording holds whatever the
        // current time of day is.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 12);
        save(folders, "Empty", 0, yesterday.getTimeInMillis());
        // Thirty days before that is far enough back that the date form "Changed on" is expected
        // instead of a relative day.
        save(folders, "Three", 3, yesterday.getTimeInMillis() - 30L * 24 * 3600 * 1000);
        save(folders, "One", 1, System.currentTimeMillis());
        // A directory named notes.txt and an empty Blank.diagrafo test the filter: only the
        // .diagrafo file is listed, and with no content it still shows "No diagrams".
        new File(FolderSerializer.getRootDir(folders), "notes.txt").mkdir();
        new File(FolderSerializer.getRootDir(folders), "Blank.diagrafo").createNewFile();

        // The list is read when the activity is set up, so a fresh one is built to see the files
        // written above.
        folders = Robolectric.buildActivity(FoldersActivity.class).setup().get();

        // Five folders (Empty, Three, One, Blank and the preinstalled Samples) plus the trailing
        // row give 6.
        assertEquals(6, ((ListView) folders.findViewById(R.id.list)).getCount());
        assertEquals("No diagrams", text(rowNamed(folders, "Blank"), R.id.count));
        assertEquals("No diagrams", text(rowNamed(folders, "Empty"), R.id.count));
        assertTrue(text(rowNamed(folders, "Empty"), R.id.changed).startsWith("Changed yesterday at "));
        assertEquals("One diagram", text(rowNamed(folders, "One"), R.id.count));
        assertEquals("3 diagrams", text(rowNamed(folders, "Three"), R.id.count));
        assertTrue(text(rowNamed(folders, "Three"), R.id.changed).startsWith("Changed on "));
        assertEquals(View.GONE, rowNamed(folders, "One").findViewById(R.id.eb1).getVisibility());
        assertEquals(View.VISIBLE, rowNamed(folders, "Three").findViewById(R.id.ef2).getVisibility());
        assertEquals(View.GONE, rowNamed(folders, "Three").findViewById(R.id.eb3).getVisibility());
        assertEquals(View.VISIBLE, rowNamed(folders, "Samples").findViewById(R.id.ef4).getVisibility());
    }

    @Test
    public void newFolderIsSavedOpenedAndListed() {
        FoldersActivity folders = start();
        clickFooter(folders);
        // The suggestion is "New folder" while that name is free; once the file exists, the next
        // suggestion becomes "New folder 2", which is checked at the end.
        assertEquals("New folder", promptText());
        answer("New folder");

        DiagramsActivity diagrams = follow(folders, DiagramsActivity.class);
        assertEquals("New folder", diagrams.getTitle().toString());
        assertTrue(new File(FolderSerializer.getRootDir(folders), "New folder.diagrafo").isFile());

        // Going back yields a rebuilt folder list, whose row for the new file reports a change
        // made today.
        diagrams.onBackPressed();
        folders = follow(diagrams, FoldersActivity.class);
        assertTrue(text(rowNamed(folders, "New folder"), R.id.changed).startsWith("Changed today at "));
        clickFooter(folders);
        assertEquals("New folder 2", promptText());
    }

    @Test
    public void newFolderThatCannotBeSavedIsNeitherListedNorOpened() {
        FoldersActivity folders = start();
        // With the data folder removed the save fails, and the checks below show that the failure
        // blocks both the list entry and the diagram screen.
        removeDataFolder(folders);

        clickFooter(folders);
        answer("Work");

        assertEquals("The folder could not be saved", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(folders).getNextStartedActivity());
        assertEquals(null, rowNamed(folders, "Work"));
    }

    @Test
    public void newFolderWithATakenNameIsRefused() {
        FoldersActivity folders = start();
        clickFooter(folders);
        // Samples already exists after start(), so this name collides; the refusal comes as a
        // dialog message, not a toast.
        answer("Samples");

        assertEquals("A folder with this name already exists", message());
        assertEquals(null, shadowOf(folders).getNextStartedActivity());
    }

    @Test
    public void renamedFolderOpensUnderItsNewName() {
        FoldersActivity folders = start();
        rowMenu(rowNamed(folders, "Samples"), R.id.rename);
        assertEquals("Samples", promptText());
        answer("Examples");

        File root = FolderSerializer.getRootDir(folders);
        // The rename must move the file on disk, not only relabel the row.
        assertFalse(new File(root, "Samples.diagrafo").exists());
        assertTrue(new File(root, "Examples.diagrafo").isFile());
        View row = rowNamed(folders, "Examples");
        // clickRow takes the row's position among the list's children, so it is looked up from the
        // renamed row view.
        clickRow(folders, ((ListView) folders.findViewById(R.id.list)).indexOfChild(row));
        DiagramsActivity diagrams = follow(folders, DiagramsActivity.class);
        assertEquals("Examples", diagrams.getTitle().toString());
        // A count of 6 shows that the folder's diagrams came through the rename.
        assertEquals(6, ((ListView) diagrams.findViewById(R.id.list)).getCount());
    }

    @Test
    public void renameRefusesAnEmptyOrTakenName() {
        FoldersActivity folders = start();
        save(folders, "Work", 0, System.currentTimeMillis());
        // The activity is rebuilt so the Work file saved above appears as a row.
        folders = Robolectric.buildActivity(FoldersActivity.class).setup().get();

        rowMenu(rowNamed(folders, "Work"), R.id.rename);
        // An empty name is refused with a toast, while a taken name below gets a dialog; after
        // both refusals Work.diagrafo must still be on disk.
        answer("");
        assertEquals("A folder needs a name", ShadowToast.getTextOfLatestToast());

        rowMenu(rowNamed(folders, "Work"), R.id.rename);
        answer("Samples");
        assertEquals("A folder with this name already exists", message());
        assertTrue(new File(FolderSerializer.getRootDir(folders), "Work.diagrafo").isFile());
    }

    @Test
    public void deletedFolderLeavesListAndDisk() {
        FoldersActivity folders = start();
        rowMenu(rowNamed(folders, "Samples"), R.id.delete);
        assertEquals("Really delete the folder Samples?", message());
        // The positive button confirms the delete; afterwards only the trailing row remains, hence
        // the count of 1.
        press(AlertDialog.BUTTON_POSITIVE);

        assertFalse(new File(FolderSerializer.getRootDir(folders), "Samples.diagrafo").exists());
        assertEquals(1, ((ListView) folders.findViewById(R.id.list)).getCount());
    }

    @Test
    public void installSamplesBringsTheSamplesBack() {
        FoldersActivity folders = start();
        // The file is removed and the activity rebuilt, so the Samples row is gone before the menu
        // item is used.
        new File(FolderSerializer.getRootDir(folders), "Samples.diagrafo").delete();
        folders = Robolectric.buildActivity(FoldersActivity.class).setup().get();
        assertEquals(null, rowNamed(folders, "Samples"));

        shadowOf(folders).clickMenuItem(R.id.installSamples);
        // The install is given time to run before the list is read; the restored folder holds 5
        // diagrams.
        idle(100);

        assertEquals("5 diagrams", text(rowNamed(folders, "Samples"), R.id.count));
    }

    @Test
    public void settingsMenuOpensTheSettingsScreen() {
        FoldersActivity folders = start();
        shadowOf(folders).clickMenuItem(R.id.settings);
        follow(folders, SettingsActivity.class);
    }

    @Test
    public void aboutMenuShowsTheAboutDialog() {
        FoldersActivity folders = start();
        shadowOf(folders).clickMenuItem(R.id.about);
        assertTrue(dialog().isShowing());
        assertTrue(message().startsWith("Think and draw diagrams"));
    }

    @Test
    public void backAsksAndQuits() {
        FoldersActivity folders = start();
        // Back asks before quitting, and here the negative button is the one that finishes the
        // activity.
        folders.onBackPressed();
        assertEquals("Really quit?", message());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(folders.isFinishing());
    }
}
