/*
 * Robolectric tests of the drawing screen, driven as a user would drive it. Finger strokes are
 * made up as touch events, toolbar and popup buttons are clicked, menus are chosen, and two-finger
 * gestures are sent as multi-pointer events. Most tests open a new diagram in a new folder, with
 * the guide declined and the toolbar shown. They read the diagram's shapes through the activity's
 * private mDiagram field and check recognition, selection, editing, undo and redo, saving, export
 * and sharing. Each recognised stroke is followed by an idle long enough for the recognizer to
 * act.
 */
package com.miletor.diagrafo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.graphics.PointF;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.miletor.diagrafo.util.ResourceUtils;
import com.miletor.diagram.Diagram;
import com.miletor.diagram.ShapeActor;
import com.miletor.diagram.FolderSerializer;
import com.miletor.diagram.Shape;
import com.miletor.diagram.ShapeConnector;
import com.miletor.diagram.ShapeEllipse;
import com.miletor.diagram.ShapeEvent;
import com.miletor.diagram.ShapeHandwritten;
import com.miletor.diagram.ShapeRectangle;
import com.miletor.diagram.ShapeRhomus;
import com.miletor.diagram.TextBox;
import com.miletor.diagram.TextInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DrawingTest extends AppTest {

    /**
     * Set by openNewDiagram or by the test itself, and replaced whenever a test reopens the
     * diagram.
     */
    DrawingActivity drawing;
    /**
     * The drawing view that receives every touch event the helpers send.
     */
    DrawingView view;

    /**
     * A new diagram in a new folder, the guide declined, the tools shown: edit mode.
     */
    void openNewDiagram() {
        drawing = newDiagram(newFolder(start(), "Work"), "Plan");
        // The guide's offer is the newest dialog; its negative button declines it.
        press(AlertDialog.BUTTON_NEGATIVE);
        view = drawing.findViewById(R.id.diagrafoView);
        shadowOf(drawing).clickMenuItem(R.id.toggleToolbar);
        idle(1000);
    }

    Diagram diagram() {
        try {
            // mDiagram is private to DrawingActivity, so it is read by reflection; if that field
            // is renamed, every test that uses this fails here with an AssertionError.
            Field field = DrawingActivity.class.getDeclaredField("mDiagram");
            field.setAccessible(true);
            return (Diagram) field.get(drawing);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    <S extends Shape> List<S> shapes(Class<S> type) {
        List<S> result = new ArrayList<S>();
        for (Shape shape : diagram().getShapes()) {
            // Compares the exact class, not instanceof, so a subclass of the requested type is not
            // counted.
            if (shape.getClass() == type) {
                result.add(type.cast(shape));
            }
        }
        return result;
    }

    /**
     * A finger stroke through the corners, a point every 12 px, then the pause that lets it be
     * recognized.
     */
    void draw(float... corners) {
        stroke(corners);
        idle(800);
    }

    /**
     * Without the pause that draw adds, a stroke stays pending, so two strokes can be recognised
     * as one figure, as the plus and cross tests do.
     */
    void stroke(float... corners) {
        List<Float> xy = new ArrayList<Float>();
        xy.add(corners[0]);
        xy.add(corners[1]);
        for (int i = 2; i < corners.length; i += 2) {
            float dx = corners[i] - corners[i - 2], dy = corners[i + 1] - corners[i - 1];
            // At least one step per segment, about 12 px each. A 120 px edge gives 10 points, and
            // a segment of zero length still gives 1.
            int steps = (int) Math.max(1, Math.hypot(dx, dy) / 12);
            for (int k = 1; k <= steps; k++) {
                // k starts at 1 because the segment's start is already in the list as the previous
                // corner.
                xy.add(corners[i - 2] + dx * k / steps);
                xy.add(corners[i - 1] + dy * k / steps);
            }
        }
        float[] points = new float[xy.size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = xy.get(i);
        }
        // The whole list goes to AppTest.touch as one finger stroke.
        touch(view, points);
    }

    void tap(float x, float y) {
        // Sends DOWN, MOVE and UP at one spot, then waits 400 ms for whatever the tap triggers.
        touch(view, x, y, x, y);
        idle(400);
    }

    private void send(long down, int action, float x, float y) {
        // The event time is Robolectric's current clock, so events sent after an idle carry the
        // later time.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A finger held down until the long press, then dragged and lifted.
     */
    void holdAndDrag(float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, x0, y0);
        // 700 ms with the finger held is longer than Android's default long-press timeout, so the
        // long press fires before any move.
        idle(700);
        // Four moves of a quarter each, ending exactly at (x1, y1); from 80 to 180 the x passes
        // 105, 130, 155 and 180.
        for (int k = 1; k <= 4; k++) {
            send(down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / 4, y0 + (y1 - y0) * k / 4);
        }
        send(down, MotionEvent.ACTION_UP, x1, y1);
        idle(100);
    }

    /**
     * Two fingers moved from their first positions to their second ones, a step at a time.
     */
    void twoFingers(float ax0, float ay0, float bx0, float by0, float ax1, float ay1, float bx1, float by1) {
        long down = SystemClock.uptimeMillis();
        // Pointer ids 0 and 1 stay the same in every event, so each finger can be followed.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
        }
        // k = -1 is the second finger going down and k = 11 its lift, both at the clamped ends. k
        // from 0 to 10 are moves, with t going in steps of 0.1 from the start positions to the end
        // positions.
        for (int k = -1; k <= 11; k++) {
            float t = Math.max(0, Math.min(10, k)) / 10f;
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
            at[0] = new MotionEvent.PointerCoords();
            at[0].x = ax0 + (ax1 - ax0) * t;
            at[0].y = ay0 + (ay1 - ay0) * t;
            at[1] = new MotionEvent.PointerCoords();
            at[1].x = bx0 + (bx1 - bx0) * t;
            at[1].y = by0 + (by1 - by0) * t;
            // Pointer index 1, shifted into the action, says which pointer went down or up.
            int action = k == -1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : k == 11 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            // The first finger gets its own single-pointer DOWN before the two-pointer events
            // start.
            if (k == -1) {
                send(down, MotionEvent.ACTION_DOWN, ax0, ay0);
            }
            // Adding k ms keeps the successive events in order without idling between them.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis() + k, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // The first finger lifts at its end position after the second finger has.
        send(down, MotionEvent.ACTION_UP, ax1, ay1);
        idle(100);
    }

    void click(View bar, int id) {
        bar.findViewById(id).performClick();
        idle(500);
    }

    void click(int id) {
        // Without a bar, the click goes to the main tool bar.
        click(drawing.findViewById(R.id.toolBar), id);
    }

    /**
     * The button for that drawable in the popup that is open.
     */
    void pick(int drawable) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Popup buttons are found by their tag, which holds the drawable id they show.
        content.findViewWithTag(drawable).performClick();
        idle(100);
    }

    View shapeBar() {
        return drawing.findViewById(R.id.shapeBar);
    }

    View textBar() {
        return drawing.findViewById(R.id.textBar);
    }

    void drawRectangle(float left, float top, float right, float bottom) {
        // Five corners, the last back at the first, drawn clockwise as one closed stroke.
        draw(left, top, right, top, right, bottom, left, bottom, left, top);
    }

    void drawEllipse(float cx, float cy, float rx, float ry) {
        float[] points = new float[50];
        // 25 points over 24 steps, so the last point closes the loop. The stroke starts at the top
        // and, with y growing downward, runs clockwise.
        for (int i = 0; i < 25; i++) {
            double a = Math.PI * 2 * i / 24;
            points[2 * i] = cx + (float) (rx * Math.sin(a));
            points[2 * i + 1] = cy - (float) (ry * Math.cos(a));
        }
        draw(points);
    }

    @Test
    public void strokesBecomeShapesAndALineBetweenThemAConnector() {
        openNewDiagram();
        drawRectangle(20, 200, 140, 280);
        drawEllipse(240, 420, 60, 40);
        // From the rectangle's centre (80,240) to the ellipse's centre (240,420), so both ends lie
        // inside shapes.
        draw(80, 240, 240, 420);

        ShapeRectangle rectangle = shapes(ShapeRectangle.class).get(0);
        // The recognised rectangle keeps the drawn right edge to within a pixel.
        assertEquals(140, rectangle.getBoundingBox().right, 1);
        assertEquals(1, shapes(ShapeEllipse.class).size());
        ShapeConnector connector = shapes(ShapeConnector.class).get(0);
        assertSame(rectangle, connector.getShapeFrom());
        assertSame(shapes(ShapeEllipse.class).get(0), connector.getShapeTo());
        // All three TextBox shapes belong to the connector; the rectangle and the ellipse bring
        // none, as the erase test below also shows.
        assertEquals(3, shapes(TextBox.class).size());
    }

    @Test
    public void exactlyLevelAndUprightLinesBetweenShapesBecomeConnectors() {
        openNewDiagram();
        drawRectangle(20, 660, 100, 740);
        drawRectangle(220, 660, 300, 740);
        drawRectangle(220, 300, 300, 380);
        // Every point has y = 700, so this stroke has no height at all, and the next one, at x =
        // 260, has no width.
        draw(40, 700, 280, 700);
        draw(260, 680, 260, 340);

        assertEquals(2, shapes(ShapeConnector.class).size());
        // Index 2 is the upper right rectangle (220,300 to 300,380), where the upright line ends.
        assertSame(shapes(ShapeRectangle.class).get(2), shapes(ShapeConnector.class).get(1).getShapeTo());
    }

    @Test
    public void aLineWithAFreeEndIsHandwritten() {
        openNewDiagram();
        drawRectangle(20, 200, 140, 280);
        // The end at (260,420) lies on no shape, so the stroke stays handwriting instead of
        // becoming a connector.
        draw(80, 240, 260, 420);

        assertEquals(0, shapes(ShapeConnector.class).size());
        assertEquals(1, shapes(ShapeHandwritten.class).size());
    }

    @Test
    public void twoTinyStrokesOnAShapeOpenItsTextForEditing() {
        openNewDiagram();
        drawRectangle(20, 200, 180, 300);
        // Two short level strokes inside the rectangle, each a DOWN, two MOVEs and an UP over 20
        // px, with no idle between them so they count together.
        touch(view, 90, 250, 100, 250, 110, 250);
        touch(view, 90, 240, 100, 240, 110, 240);
        idle(800);

        assertEquals(View.VISIBLE, textBar().getVisibility());
        answer("Hello");
        assertEquals("Hello", shapes(ShapeRectangle.class).get(0).getTextInfo().getText());
        // The strokes were taken as a text gesture, so no handwritten shape was added.
        assertEquals(1, diagram().getShapes().size());
    }

    @Test
    public void crossRemovesTheShapeUnderItAndPlusClonesTheSelectedOne() {
        openNewDiagram();
        drawRectangle(20, 100, 140, 180);
        drawEllipse(220, 400, 60, 40);
        // Selects the rectangle, which the plus then clones.
        tap(80, 140);
        // Set directly, to check that the clone copies the text settings.
        shapes(ShapeRectangle.class).get(0).getTextInfo().setColor(ResourceUtils.RED);

        // A nearly level stroke and a nearly upright one cross at (240,290) to make a plus. The
        // first is left pending, so both are recognised together.
        stroke(200, 292, 280, 288);
        draw(238, 250, 242, 330);
        ShapeRectangle clone = shapes(ShapeRectangle.class).get(1);
        // The clone is centred on the plus's x of 240 and takes the selected rectangle's width,
        // 140 - 20 = 120.
        assertEquals(240, clone.getCenter().x, 1);
        assertEquals(120, clone.getWidth(), 1);
        assertEquals(ResourceUtils.RED, clone.getTextInfo().getColor());

        // Two diagonals cross at (220,400), the ellipse's centre, to make the cross that removes
        // it.
        stroke(180, 360, 260, 440);
        draw(260, 360, 180, 440);
        assertEquals(0, shapes(ShapeEllipse.class).size());
        // Both rectangles are kept, the first one and its clone.
        assertEquals(2, shapes(ShapeRectangle.class).size());
    }

    /**
     * The eraser takes the connector and the label box under the finger, each its own step.
     */
    @Test
    public void erasedConnectorComesBackOnceWithItsLabels() {
        openNewDiagram();
        drawRectangle(20, 100, 140, 180);
        drawRectangle(180, 500, 300, 580);
        // From the first rectangle's centre (80,140) to the second's (240,540).
        draw(80, 140, 240, 540);
        ShapeConnector connector = shapes(ShapeConnector.class).get(0);
        // A label, so that its return after reopening can be checked.
        connector.getTextInfo().setText("uses");
        PointF[] ends = connector.getPoints();
        // The connector's midpoint, which the first text box covers, so one eraser touch there
        // reaches both.
        PointF middle = new PointF((ends[0].x + ends[1].x) / 2, (ends[0].y + ends[1].y) / 2);
        assertTrue(shapes(TextBox.class).get(0).containsPoint(middle));

        // Eraser on, one touch, eraser off.
        click(R.id.eraserBtn);
        touch(view, middle.x, middle.y, middle.x, middle.y);
        click(R.id.eraserBtn);
        assertEquals(0, shapes(ShapeConnector.class).size());
        assertEquals(0, shapes(TextBox.class).size());

        // Two undos bring back the label box and the connector with its three text boxes; the
        // set's size shows that no box is in the list twice.
        click(R.id.undoBtn);
        click(R.id.undoBtn);
        assertEquals(1, shapes(ShapeConnector.class).size());
        assertEquals(3, new HashSet<Shape>(shapes(TextBox.class)).size());
        assertEquals(3, shapes(TextBox.class).size());
        // A third undo goes back past the erase to before the connector was drawn.
        click(R.id.undoBtn);
        assertEquals(0, shapes(ShapeConnector.class).size());
        click(R.id.redoBtn);
        assertEquals(3, shapes(TextBox.class).size());

        // Back saves; reopening row 0, the only diagram in the folder, checks that the label
        // reached the file.
        drawing.onBackPressed();
        DiagramsActivity diagrams = follow(drawing, DiagramsActivity.class);
        clickRow(diagrams, 0);
        drawing = follow(diagrams, DrawingActivity.class);
        assertEquals("uses", shapes(ShapeConnector.class).get(0).getTextInfo().getText());
    }

    @Test
    public void editModeSelectsAShapeMovesItAndUndoesTheMove() {
        openNewDiagram();
        // openNewDiagram left the toolbar shown, which is edit mode.
        assertEquals(View.VISIBLE, drawing.findViewById(R.id.toolBar).getVisibility());
        drawRectangle(20, 100, 140, 180);
        drawEllipse(220, 400, 60, 40);
        ShapeRectangle rectangle = shapes(ShapeRectangle.class).get(0);

        tap(80, 140);
        assertSame(rectangle, view.getSelectedShape());
        assertEquals(View.VISIBLE, shapeBar().getVisibility());

        // The long press at the centre grabs the shape. Dragging 100 px right and down moves its
        // centre from (80,140) to (180,240).
        holdAndDrag(80, 140, 180, 240);
        assertEquals(180, rectangle.getCenter().x, 0.5);
        assertEquals(240, rectangle.getCenter().y, 0.5);
        // One undo reverts the whole drag, not just its last step.
        click(R.id.undoBtn);
        assertEquals(80, rectangle.getCenter().x, 0.5);
        assertEquals(140, rectangle.getCenter().y, 0.5);
    }

    @Test
    public void resizeUndoAndRedoKeepTheShapeInPlace() {
        openNewDiagram();
        drawRectangle(20, 100, 140, 180);
        ShapeRectangle rectangle = shapes(ShapeRectangle.class).get(0);

        // Grabbing one pixel outside the bottom right corner (140,180) resizes instead of moving.
        // Dragging it 40 px widens the box from 120 to 160 while the left edge stays at 20, so the
        // centre x goes from 80 to 100.
        holdAndDrag(141, 181, 181, 221);
        assertEquals(160, rectangle.getWidth(), 0.5);
        assertEquals(100, rectangle.getCenter().x, 0.5);

        // Undo restores both the size and the centre, and redo brings back both.
        click(R.id.undoBtn);
        assertEquals(120, rectangle.getWidth(), 0.5);
        assertEquals(80, rectangle.getHeight(), 0.5);
        assertEquals(80, rectangle.getCenter().x, 0.5);
        assertEquals(140, rectangle.getCenter().y, 0.5);
        click(R.id.redoBtn);
        assertEquals(100, rectangle.getCenter().x, 0.5);
        assertEquals(160, rectangle.getCenter().y, 0.5);
    }

    /**
     * A quick flick makes a connector even where it ends on nothing; its free end, dragged onto a
     * shape, attaches there and is still attached when the diagram opens again.
     */
    @Test
    public void draggedConnectorEndAttachesAndStaysAttached() {
        openNewDiagram();
        drawRectangle(20, 100, 140, 180);
        drawRectangle(180, 500, 300, 580);
        // Only two points, 10 ms apart, unlike draw's dense strokes. The line from the first
        // rectangle ends at (200,300), which is on no shape.
        touch(view, 80, 140, 200, 300);
        idle(800);
        ShapeConnector connector = shapes(ShapeConnector.class).get(0);
        assertNull(connector.getShapeTo());

        // A long press on the free end, then a drag onto the second rectangle's centre.
        holdAndDrag(200, 300, 240, 540);
        ShapeRectangle target = shapes(ShapeRectangle.class).get(1);
        assertSame(target, connector.getShapeTo());

        // After reopening, the attachment is checked against the reloaded shapes, not the earlier
        // objects.
        drawing.onBackPressed();
        DiagramsActivity diagrams = follow(drawing, DiagramsActivity.class);
        clickRow(diagrams, 0);
        drawing = follow(diagrams, DrawingActivity.class);
        assertSame(shapes(ShapeRectangle.class).get(1), shapes(ShapeConnector.class).get(0).getShapeTo());
    }

    @Test
    public void snapToGridPutsAMovedShapeOnTheGrid() {
        openNewDiagram();
        drawRectangle(20, 100, 140, 180);
        ShapeRectangle rectangle = shapes(ShapeRectangle.class).get(0);
        // The menu item also stores the setting, which a new Settings reads back.
        shadowOf(drawing).clickMenuItem(R.id.snap_to_grid);
        assertTrue(new Settings(drawing).isSnappedToGrid());

        // Dragging the centre from (80,140) by (37,23) puts it at (117,163), off the grid, and it
        // snaps to (100,160).
        holdAndDrag(80, 140, 117, 163);
        assertEquals(100, rectangle.getCenter().x, 0);
        assertEquals(160, rectangle.getCenter().y, 0);
    }

    @Test
    public void toolBarSetsColourAndSizeErasesAndUndoesAndRedoes() {
        openNewDiagram();
        click(R.id.colorBtn);
        // Red and the fourth size are picked before drawing, so the new rectangle takes both.
        pick(R.drawable.tb_icon_color_red);
        click(R.id.sizeBtn);
        pick(R.drawable.tb_icon_size4);
        drawRectangle(20, 100, 140, 180);
        ShapeRectangle rectangle = shapes(ShapeRectangle.class).get(0);
        assertEquals(ResourceUtils.RED, rectangle.getStrokeColor());
        assertEquals(10, rectangle.getStrokeWidth(), 0);

        click(R.id.eraserBtn);
        // The eraser button shows as selected while erasing is on.
        assertTrue(drawing.findViewById(R.id.eraserBtn).isSelected());
        // A touch on the rectangle removes it at once, without a recognition pause.
        touch(view, 80, 140, 80, 140);
        assertEquals(0, diagram().getShapes().size());
        click(R.id.eraserBtn);

        click(R.id.undoBtn);
        // Undo brings back the same object, not a copy.
        assertSame(rectangle, diagram().getShapes().get(0));
        click(R.id.redoBtn);
        assertEquals(0, diagram().getShapes().size());
    }

    @Test
    public void shapeBarChangesAreUndoable() {
        openNewDiagram();
        drawRectangle(20, 100, 140, 180);
        ShapeRectangle rectangle = shapes(ShapeRectangle.class).get(0);

        // The shape just drawn is selected, so the shape bar acts on it.
        click(shapeBar(), R.id.colorBtn);
        pick(R.drawable.tb_icon_color_blue);
        click(shapeBar(), R.id.lineStyleBtn);
        pick(R.drawable.tb_icon_line_dashed);
        click(shapeBar(), R.id.thicknessBtn);
        pick(R.drawable.tb_icon_size6);
        assertEquals(ResourceUtils.BLUE, rectangle.getStrokeColor());
        assertEquals(Shape.StrokeStyle.Dashed, rectangle.getStrokeStyle());
        assertEquals(20, rectangle.getStrokeWidth(), 0);

        // Three undos, one per change, restore the values the new rectangle started with.
        click(R.id.undoBtn);
        click(R.id.undoBtn);
        click(R.id.undoBtn);
        assertEquals(ResourceUtils.BLACK, rectangle.getStrokeColor());
        assertEquals(Shape.StrokeStyle.Solid, rectangle.getStrokeStyle());
        assertEquals(3, rectangle.getStrokeWidth(), 0);

        // The text button opens the text bar for the selected shape.
        click(shapeBar(), R.id.textBtn);
        assertEquals(View.VISIBLE, textBar().getVisibility());
    }

    @Test
    public void connectorEndingsAndEndTextsAreEditable() {
        openNewDiagram();
        drawRectangle(20, 100, 140, 180);
        drawRectangle(180, 500, 300, 580);
        draw(80, 140, 240, 540);
        ShapeConnector connector = shapes(ShapeConnector.class).get(0);
        // Drawing the connector selects it, so the shape bar offers its ending buttons.
        assertEquals(View.VISIBLE, shapeBar().findViewById(R.id.endingStartBtn).getVisibility());

        click(shapeBar(), R.id.endingStartBtn);
        pick(R.drawable.tb_icon_le_arrow);
        click(shapeBar(), R.id.endingEndBtn);
        pick(R.drawable.tb_icon_le_diamond);
        assertEquals(ShapeConnector.LineEnding.Arrow, connector.getStartLineEnding());
        assertEquals(ShapeConnector.LineEnding.Diamond, connector.getEndLineEnding());
        // Undo takes back only the last change, the diamond at the end.
        click(R.id.undoBtn);
        assertEquals(ShapeConnector.LineEnding.None, connector.getEndLineEnding());

        // The end text button brings up the text bar for the text at the connector's end, and the
        // bar's edit button asks for that text.
        click(shapeBar(), R.id.endingEndTextBtn);
        click(textBar(), R.id.editBtn);
        answer("1..n");
        assertEquals("1..n", connector.getEndTextInfo().getText());
    }

    /**
     * Sending a shape back and undoing it, with three shapes, gives the first order back.
     */
    @Test
    public void orderChangesAreUndoneToTheFirstOrder() {
        openNewDiagram();
        drawRectangle(20, 100, 140, 180);
        drawEllipse(220, 400, 60, 40);
        drawRectangle(100, 600, 260, 700);
        List<Shape> before = new ArrayList<Shape>(diagram().getShapes());

        // The last shape drawn is selected, so sending it to the back moves it from index 2 to 0.
        click(shapeBar(), R.id.orderBtn);
        pick(R.drawable.tb_icon_bring_to_back);
        assertSame(before.get(2), diagram().getShapes().get(0));
        click(R.id.undoBtn);
        // The lists hold the same objects in the same order.
        assertEquals(before, diagram().getShapes());

        // Selects the first rectangle at its centre.
        tap(80, 140);
        click(shapeBar(), R.id.orderBtn);
        // To the front puts it last, and one step backward then puts it at index 1. Two undos
        // restore the first order, and one step forward from index 0 also reaches index 1.
        pick(R.drawable.tb_icon_bring_to_front);
        click(shapeBar(), R.id.orderBtn);
        pick(R.drawable.tb_icon_backward);
        assertSame(before.get(0), diagram().getShapes().get(1));
        click(R.id.undoBtn);
        click(R.id.undoBtn);
        assertEquals(before, diagram().getShapes());
        click(shapeBar(), R.id.orderBtn);
        pick(R.drawable.tb_icon_forward);
        assertSame(before.get(0), diagram().getShapes().get(1));
    }

    @Test
    public void textBarChangesAreUndoable() {
        openNewDiagram();
        drawRectangle(20, 100, 180, 200);
        TextInfo text = shapes(ShapeRectangle.class).get(0).getTextInfo();
        click(shapeBar(), R.id.textBtn);

        click(textBar(), R.id.editBtn);
        answer("Plan");
        click(textBar(), R.id.boldBtn);
        click(textBar(), R.id.italicBtn);
        click(textBar(), R.id.underlineBtn);
        click(textBar(), R.id.halignBtn);
        pick(R.drawable.tb_icon_halign_left);
        click(textBar(), R.id.valignBtn);
        pick(R.drawable.tb_icon_valign_top);
        click(textBar(), R.id.sizeBtn);
        pick(R.drawable.tb_icon_size1);
        click(textBar(), R.id.colorBtn);
        pick(R.drawable.tb_icon_color_red);
        assertEquals("Plan", text.getText());
        assertTrue(text.isBold() && text.isItalic() && text.isUnderline());
        assertEquals(TextInfo.HAlign.Left, text.getHalign());
        assertEquals(TextInfo.VAlign.Top, text.getValign());
        assertEquals(10, text.getFontSize(), 0);
        assertEquals(ResourceUtils.RED, text.getColor());

        // Eight undos, one for each change: text, bold, italic, underline, both alignments, size
        // and colour.
        for (int i = 0; i < 8; i++) {
            click(R.id.undoBtn);
        }
        // The text starts as null, not as an empty string.
        assertEquals(null, text.getText());
        assertTrue(!text.isBold() && !text.isItalic() && !text.isUnderline());
        assertEquals(TextInfo.HAlign.Center, text.getHalign());
        assertEquals(TextInfo.VAlign.Middle, text.getValign());
        assertEquals(30, text.getFontSize(), 0);
        assertEquals(ResourceUtils.BLACK, text.getColor());

        click(textBar(), R.id.closeBtn);
        assertEquals(View.GONE, textBar().getVisibility());
    }

    @Test
    public void menuClearsShowsTheGridAndQuickHelp() {
        openNewDiagram();
        drawRectangle(20, 100, 140, 180);

        // Show grid both changes the view and stores the setting.
        shadowOf(drawing).clickMenuItem(R.id.show_grid);
        assertTrue(view.isGridShown());
        assertTrue(new Settings(drawing).isGridShown());
        shadowOf(drawing).clickMenuItem(R.id.clear);
        // Clear is undone as one step and redone as one.
        click(R.id.undoBtn);
        click(R.id.redoBtn);
        assertEquals(0, diagram().getShapes().size());
        shadowOf(drawing).clickMenuItem(R.id.quickHelp);
        ImageView help = find(dialog().findViewById(R.id.content), ImageView.class);
        // Checks which resource the help picture was made from.
        assertEquals(R.drawable.quick_help, shadowOf(help.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void exportWritesThePictureIntoTheDataFolder() {
        openNewDiagram();
        drawRectangle(20, 100, 140, 180);

        shadowOf(drawing).clickMenuItem(R.id.export);

        // The picture is named after the diagram, with .png, in the data folder, and the toast
        // shows its full path.
        File png = new File(FolderSerializer.getRootDir(drawing), "Plan.png");
        assertEquals(png.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertNotNull(BitmapFactory.decodeFile(png.getPath()));
    }

    /**
     * The device's media store, as it takes a picture from a legacy app: with its path.
     * Robolectric's own refuses a path, as a store does for apps made for Android 11 and later.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the table uri with the file's length as the row id, so a path with no file
            // gives id 0. Nothing is kept, and query returns null.
            return ContentUris.withAppendedId(uri, new File(values.getAsString(MediaStore.Images.Media.DATA)).length());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void shareListsTheAppsThatTakeAPictureAndSendsItToTheChosenOne() throws Exception {
        // Registered under the media store authority, so the app's inserts reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // A made-up activity that takes a sent PNG is added to the package manager, so it appears
        // in the share dialog.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/png");
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Send");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, filter);
        openNewDiagram();
        drawRectangle(20, 100, 140, 180);

        shadowOf(drawing).clickMenuItem(R.id.share);
        TableLayout apps = dialog().findViewById(R.id.gridViewShareIntents);
        ((TableRow) apps.getChildAt(0)).getChildAt(0).performClick();

        // Choosing the first app starts a send to that exact component, with a stream extra.
        Intent sent = shadowOf(drawing).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("org.example.mail.Send", sent.getComponent().getClassName());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The shared picture leaves exactly one file in the app's external files folder.
        assertEquals(1, drawing.getExternalFilesDir(null).list().length);
    }

    @Test
    public void twoFingersPanTheDiagram() {
        openNewDiagram();
        drawRectangle(100, 200, 200, 300);
        // A tap away from the rectangle, so that the selection checked at the end comes from the
        // last tap.
        tap(300, 500);

        // Both fingers at y 400 move 100 px right, panning the diagram by 100. The rectangle drawn
        // at x 100 to 200 then covers 200 to 300, and a tap at (250,250) hits it.
        twoFingers(100, 400, 200, 400, 200, 400, 300, 400);
        tap(250, 250);

        assertSame(shapes(ShapeRectangle.class).get(0), view.getSelectedShape());
    }

    @Test
    public void pinchZoomsAboutTheMiddleOfTheScreen() {
        openNewDiagram();
        drawRectangle(110, 450, 210, 550);
        tap(300, 800);

        // The fingers, 200 px apart around (160,500), spread to 600 px apart. The tap at (80,500),
        // outside the rectangle as drawn, hits it only if the zoom has grown it around that
        // middle.
        twoFingers(160, 400, 160, 600, 160, 200, 160, 800);
        tap(80, 500);

        assertSame(shapes(ShapeRectangle.class).get(0), view.getSelectedShape());
    }

    @Test
    public void backSavesTheDiagramAndItsThumbnailAndReopensTheSame() {
        openNewDiagram();
        drawRectangle(20, 100, 140, 180);
        drawEllipse(220, 400, 60, 40);
        draw(80, 140, 220, 400);
        shapes(ShapeConnector.class).get(0).getTextInfo().setText("has");

        drawing.onBackPressed();
        DiagramsActivity diagrams = follow(drawing, DiagramsActivity.class);
        // The three shapes and the connector's three text boxes make 6 objects.
        assertEquals("Objects: 6", text(row(diagrams, 0), R.id.description));
        ImageView preview = row(diagrams, 0).findViewById(R.id.preview);
        assertEquals(500, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());

        clickRow(diagrams, 0);
        drawing = follow(diagrams, DrawingActivity.class);
        ShapeConnector connector = shapes(ShapeConnector.class).get(0);
        // After reopening, the connector is tied by identity to the reloaded rectangle and
        // ellipse.
        assertSame(shapes(ShapeRectangle.class).get(0), connector.getShapeFrom());
        assertSame(shapes(ShapeEllipse.class).get(0), connector.getShapeTo());
        assertEquals("has", connector.getTextInfo().getText());
    }

    /**
     * Drawn from a rhombus up to an event, the line leaves the one and enters the other through
     * edges that their outlines used to miss.
     */
    @Test
    public void connectorsAttachToTheOutlinesOfRhombusAndEvent() {
        openNewDiagram();
        // A closed diamond around (150,480), recognised as the rhombus.
        draw(150, 430, 210, 480, 150, 530, 90, 480, 150, 430);
        // A closed hexagon, recognised as the event.
        draw(210, 260, 290, 260, 330, 300, 290, 340, 210, 340, 170, 300, 210, 260);
        ShapeRhomus rhombus = shapes(ShapeRhomus.class).get(0);
        ShapeEvent event = shapes(ShapeEvent.class).get(0);

        // From inside the rhombus, up and to the right into the event.
        draw(160, 470, 270, 320);

        PointF[] points = shapes(ShapeConnector.class).get(0).getPoints();
        assertEquals(rhombus.getSnapPoint(3), points[0]);
        assertEquals(event.getSnapPoint(0), points[1]);
    }

    private static String guideText() {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return ((TextView) content.findViewById(1)).getText().toString();
    }

    /**
     * In a folder other than Samples the guide asks to start, then waits for each step.
     */
    @Test
    public void guideFollowsTheUserThroughTheTutorial() {
        drawing = newDiagram(newFolder(start(), "Work"), "Plan");
        view = drawing.findViewById(R.id.diagrafoView);
        Settings settings = new Settings(drawing);
        // Work is not Samples, so the guide offers itself.
        assertEquals("Would you like a short guide?", message());
        press(AlertDialog.BUTTON_POSITIVE);
        idle(600);
        assertTrue(guideText().startsWith("Tap @ to show the tools"));

        shadowOf(drawing).clickMenuItem(R.id.toggleToolbar);
        idle(1500);
        // Showing the tools completes the first step, and drawing the ellipse the second.
        assertEquals(1, settings.getGuideStep());
        drawEllipse(100, 300, 60, 40);
        assertEquals(2, settings.getGuideStep());
        idle(600);
        assertEquals("Tap the ellipse to select it.", guideText());

        tap(100, 300);
        idle(1500);
        click(shapeBar(), R.id.textBtn);
        idle(1500);
        click(textBar(), R.id.editBtn);
        answer("Idea");
        click(textBar(), R.id.closeBtn);
        assertEquals(6, settings.getGuideStep());
        // The first pinch moves the guide on to step 7; after the second pinch and a long wait it
        // asks for a rectangle.
        twoFingers(160, 400, 160, 600, 160, 300, 160, 700);
        assertEquals(7, settings.getGuideStep());
        twoFingers(160, 300, 160, 700, 160, 400, 160, 600);
        idle(7500);
        assertEquals("Draw a rectangle beside the ellipse.", guideText());

        drawRectangle(40, 600, 200, 700);
        assertEquals(8, settings.getGuideStep());
        // A line from the ellipse into the rectangle counts as the connector step.
        draw(100, 310, 120, 650);
        assertEquals(9, settings.getGuideStep());
        idle(1000);
        click(shapeBar(), R.id.endingStartBtn);
        pick(R.drawable.tb_icon_le_arrow);
        assertEquals(10, settings.getGuideStep());

        // Head, body, arms and legs are left pending until the last stroke, then recognised
        // together for step 11.
        stroke(250, 320, 270, 300, 290, 320, 270, 340, 250, 320);
        stroke(270, 340, 270, 420);
        stroke(230, 370, 310, 370);
        draw(240, 480, 270, 420, 300, 480);
        assertEquals(11, settings.getGuideStep());
        // A cross through the figure, centred at (270,390), completes the last step, leaving no
        // actor and opening a dialog with a picture.
        stroke(220, 320, 320, 460);
        draw(320, 320, 220, 460);
        assertEquals(12, settings.getGuideStep());
        assertEquals(0, shapes(ShapeActor.class).size());
        assertNotNull(find(dialog().findViewById(R.id.content), ImageView.class));
    }

    /**
     * A drawing screen that goes away other than by going back, as on a rotation, takes the
     * guide's wait for the next step with it.
     */
    @Test
    public void guideStopsWaitingWhenItsScreenIsDestroyed() {
        DiagramsActivity diagrams = newFolder(start(), "Work");
        clickFooter(diagrams);
        answer("Plan");
        // The drawing screen is built here instead of through follow, so the test keeps its
        // controller and can destroy it.
        ActivityController<DrawingActivity> screen = Robolectric.buildActivity(DrawingActivity.class,
                shadowOf(diagrams).getNextStartedActivity()).setup();
        // The guide step is written to the stored settings while the screen is running.
        new Settings(diagrams).setGuideStep(6);

        screen.pause().stop().destroy();
        // Three seconds would let any pending hint appear, and none may.
        idle(3000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
