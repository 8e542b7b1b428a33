/*
 * Robolectric tests of the diagram list in the bundled Samples folder. Each test opens that folder
 * from the folders screen, then checks what the list shows and what creating, renaming and
 * deleting do on screen. It also checks what reaches the saved folder file, read back through
 * FolderSerializer. A refusal is recognised by a dialog message or toast and by no activity being
 * started.
 */
package com.miletor.diagrafo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.miletor.diagram.Folder;
import com.miletor.diagram.FolderSerializer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class DiagramsTest extends AppTest {

    /**
     * After a fresh start, Samples is the first row of the folders list.
     */
    private static DiagramsActivity openSamples() {
        FoldersActivity folders = start();
        clickRow(folders, 0);
        return follow(folders, DiagramsActivity.class);
    }

    private static Folder saved(DiagramsActivity diagrams) {
        // Reads the folder file from disk, so the assertions see what was saved, not the
        // activity's copy in memory.
        return FolderSerializer.load(new File(FolderSerializer.getRootDir(diagrams), "Samples.diagrafo").getPath());
    }

    @Test
    public void listsTheFolderDiagramsWithThumbnailNameAndCount() {
        DiagramsActivity diagrams = openSamples();

        assertEquals("Samples", diagrams.getTitle().toString());
        // Six entries: the five sample diagrams plus the add footer, which ListView counts.
        assertEquals(6, ((ListView) diagrams.findViewById(R.id.list)).getCount());
        assertEquals("Shapes", text(row(diagrams, 0), R.id.name));
        assertEquals("Objects: 8", text(row(diagrams, 0), R.id.description));
        assertEquals("Objects: 20", text(row(diagrams, 1), R.id.description));
        ImageView preview = row(diagrams, 0).findViewById(R.id.preview);
        // Checks only that a bitmap is there, not what it shows.
        assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());
    }

    @Test
    public void newDiagramIsSavedAndOpened() {
        DiagramsActivity diagrams = openSamples();
        clickFooter(diagrams);
        // The prompt comes filled with the default name.
        assertEquals("New diagram", promptText());
        answer("New diagram");

        DrawingActivity drawing = follow(diagrams, DrawingActivity.class);
        assertEquals("New diagram", drawing.getTitle().toString());
        // The new diagram is already in the saved file.
        assertNotNull(saved(diagrams).findDiagram("New diagram"));
    }

    @Test
    public void newDiagramWithATakenNameIsRefused() {
        DiagramsActivity diagrams = openSamples();
        clickFooter(diagrams);
        // Shapes is the name of the first sample, so this name is taken.
        answer("Shapes");

        assertEquals("A diagram with this name already exists", message());
        assertNull(shadowOf(diagrams).getNextStartedActivity());
    }

    @Test
    public void newDiagramThatCannotBeSavedIsNotOpened() {
        DiagramsActivity diagrams = openSamples();
        // Without the data folder the next save fails.
        removeDataFolder(diagrams);

        clickFooter(diagrams);
        answer("Plan");

        assertEquals("The folder could not be saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(diagrams).getNextStartedActivity());
        // The list keeps its six entries, so the new diagram is not added in memory either.
        assertEquals(6, ((ListView) diagrams.findViewById(R.id.list)).getCount());
    }

    @Test
    public void renamedAndDeletedDiagramsAreSaved() {
        DiagramsActivity diagrams = openSamples();
        rowMenu(row(diagrams, 0), R.id.rename);
        answer("All shapes");
        assertEquals("All shapes", text(row(diagrams, 0), R.id.name));
        assertNotNull(saved(diagrams).findDiagram("All shapes"));

        // Row 1 is the Flow chart sample; deleting asks first.
        rowMenu(row(diagrams, 1), R.id.delete);
        assertEquals("Really delete the diagram Flow chart?", message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(5, ((ListView) diagrams.findViewById(R.id.list)).getCount());
        assertNull(saved(diagrams).findDiagram("Flow chart"));
        // Five samples less the deleted one; the saved count has no footer.
        assertEquals(4, saved(diagrams).getDiagramsCount());
    }

    @Test
    public void renameRefusesAnEmptyOrTakenName() {
        DiagramsActivity diagrams = openSamples();
        rowMenu(row(diagrams, 0), R.id.rename);
        // An empty name gets a toast, while a taken name gets a dialog.
        answer("");
        assertEquals("A diagram needs a name", ShadowToast.getTextOfLatestToast());

        rowMenu(row(diagrams, 0), R.id.rename);
        // Sketch is another sample's name.
        answer("Sketch");
        assertEquals("A diagram with this name already exists", message());
        // After both refusals the first diagram still has its name on disk.
        assertNotNull(saved(diagrams).findDiagram("Shapes"));
    }

    @Test
    public void openedDiagramComesBackToTheListAndHomeToTheFolders() {
        DiagramsActivity diagrams = openSamples();
        clickRow(diagrams, 2);
        DrawingActivity drawing = follow(diagrams, DrawingActivity.class);
        assertEquals("Use case", drawing.getTitle().toString());

        // Back starts the diagram list, which follow checks, instead of only finishing; the home
        // button then starts the folders screen.
        drawing.onBackPressed();
        diagrams = follow(drawing, DiagramsActivity.class);
        shadowOf(diagrams).clickMenuItem(android.R.id.home);
        follow(diagrams, FoldersActivity.class);
    }

    @Test
    public void everySampleOpensAndDraws() {
        DiagramsActivity diagrams = openSamples();
        // Five rows, leaving out the footer.
        for (int i = 0; i < 5; i++) {
            // The object count taken from the row text, such as 8 from "Objects: 8".
            int objects = Integer.parseInt(text(row(diagrams, i), R.id.description).substring("Objects: ".length()));
            clickRow(diagrams, i);
            DrawingActivity drawing = follow(diagrams, DrawingActivity.class);
            DrawingView view = drawing.findViewById(R.id.diagrafoView);
            // Drawing into a bitmap of the view's size runs the view's drawing code on a real
            // canvas, so a throw there fails the test.
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));

            drawing.onBackPressed();
            diagrams = follow(drawing, DiagramsActivity.class);
            // Opening, drawing and going back leave the object count unchanged.
            assertEquals("Objects: " + objects, text(row(diagrams, i), R.id.description));
        }
    }
}
