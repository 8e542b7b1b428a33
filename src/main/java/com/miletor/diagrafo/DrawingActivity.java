/*
 * Runs the editing screen for one diagram. It loads the folder named by the "folder" extra, picks
 * the diagram named by the "diagram" extra, and wires the DrawingView, ToolBar, ShapeBar and Guide
 * to that Diagram and one shared Memento. Finished strokes go to a recognizer, and recognition
 * runs 750 ms after the last stroke ends. onRecognized then turns the result into a tap, an erase
 * ("x"), a clone ("+") or a new shape with an undo record. Recognized shapes and a polling Handler
 * advance the guide, and leaving through back or home saves a thumbnail and the folder.
 */
package com.miletor.diagrafo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.Toast;

import com.miletor.diagrafo.memento.Memento;
import com.miletor.diagrafo.util.ArrayUtils;
import com.miletor.diagrafo.util.Dimensions;
import com.miletor.diagrafo.util.FileUtils;
import com.miletor.diagrafo.util.Geometry;
import com.miletor.diagrafo.util.Log;
import com.miletor.diagram.Diagram;
import com.miletor.diagram.DiagramSerializer;
import com.miletor.diagram.Folder;
import com.miletor.diagram.FolderSerializer;
import com.miletor.diagram.Shape;
import com.miletor.diagram.ShapeActor;
import com.miletor.diagram.ShapeConnector;
import com.miletor.diagram.ShapeConvertor;
import com.miletor.diagram.ShapeEllipse;
import com.miletor.diagram.ShapeHandwritten;
import com.miletor.diagram.ShapeRectangle;
import com.miletor.diagram.ShapeSnapped;
import com.miletor.diagram.TextBox;
import com.miletor.diagram.TextInfo;
import com.miletor.diagram.memento.AddShape;
import com.miletor.diagram.memento.RemoveConnector;
import com.miletor.diagram.memento.RemoveHandwritten;
import com.miletor.diagram.memento.RemoveShape;
import com.miletor.recognizer.IRecognizer;
import com.miletor.recognizer.RecognizerFactory;
import com.miletor.share.ShareIntentsView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DrawingActivity extends Activity {
	private DrawingView mView;
	private Folder mFolder;
	private Diagram mDiagram;
	private ToolBar mToolBar;
	private ShapeBar mShapeBar;
	private MenuItem mToggleToolBar;
	/**
	 * True only while the toolbar is shown, as set by toggleToolbar; it gates touch handling and
	 * auto-selection of newly recognized shapes.
	 */
	private boolean editMode = false;
	/**
	 * One undo history shared by the view, tool bar and shape bar; every add or remove done here
	 * appends to it.
	 */
	private Memento mMemento = new Memento();
	/**
	 * Non-null only while a recognition run is pending or just created; mRecognize nulls it so the
	 * next stroke end creates a fresh Handler.
	 */
	private Handler mDrawingHandler;
	/**
	 * Created only when the guide is enabled at start, so goBack and onDestroy must null-check it.
	 */
	private Handler mGuideHandler = null;
	private boolean eraseMode = false;
	/**
	 * The recognizer collects strokes across several pen lifts and keeps them until reset() is
	 * called.
	 */
	private IRecognizer mRecognizer = RecognizerFactory.createPreset("$P");
	/**
	 * Set once the start question has been asked, so later layout passes cannot ask it again.
	 */
	private boolean guideInitialised = false;
	private Guide mGuide;
	private Settings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Make full-screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_drawing);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		settings = new Settings(this);

		// Load folder and diagram
		String fullFileName = getIntent().getStringExtra("folder");
		mFolder = FolderSerializer.load(fullFileName);
		String diagramName = getIntent().getStringExtra("diagram");
		// The name must match a diagram in the loaded folder, because the result is used without a
		// check on the next line.
		mDiagram = mFolder.findDiagram(diagramName);
		setTitle(mDiagram.getName());

		// Finding views
		mView = (DrawingView) findViewById(R.id.diagrafoView);
		mView.setStrokeDrawnListener(mStrokeDrawnListener);
		mView.setPointerListener(pointerEventListener);

		// The diagram reports display changes through the view.
		mDiagram.setDisplayService(mView);

		// Sample diagrams are centred on screen and skip the start-up guide question.
		boolean isSampleFolder = mFolder.getName().equals("Samples");
		mGuide = new Guide(this, mView, isSampleFolder);

		mView.init(mDiagram, mMemento, mGuide);

		mToolBar = (ToolBar) findViewById(R.id.toolBar);
		mToolBar.init(mMemento, mGuide, mView, this);

		mShapeBar = (ShapeBar) findViewById(R.id.shapeBar);
		mShapeBar.init(mDiagram, mMemento, mGuide, this);
		mShapeBar.hide(false);

		if (isSampleFolder) {
			// if it is sample folder then we center the view
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// For example, a 1080x1920 display gives the centre (540, 960), and the diagram's
			// centre is moved there.
			float cx = display.getWidth() / 2f;
			float cy = display.getHeight() / 2f;
			mDiagram.moveCenterTo(new PointF(cx, cy));
		}

		if (!isSampleFolder)
			initGuide();
	}

	private void initGuide() {
		final ViewTreeObserver viewTreeObserver = getWindow()
				.getDecorView().getViewTreeObserver();

		viewTreeObserver.addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Global layout fires many times. While the guide is on, this waits until
						// the menu button exists, then runs once and unregisters itself.
						if (guideInitialised || !mGuide.isEnabled() || mGuide.isStepDone(Guide.STEP_01))
							return;

						// The menu item's view may not exist until the action bar has laid out the
						// options menu, so a null result waits for a later layout pass.
						final View menuButton = findViewById(R.id.toggleToolbar);

						if (menuButton == null)
							return;

						// Removing a listener from an observer that is no longer alive throws
						// IllegalStateException, hence the check.
						if (viewTreeObserver.isAlive())
							viewTreeObserver.removeGlobalOnLayoutListener(this);

						guideInitialised = true;

						// "Yes" shows step 1 pointing at the menu button; "No" turns the guide off
						// in settings and stops it, which also ends the poll at its next run.
						Dialog.question(DrawingActivity.this,
								R.string.guide_start_question,
								new Dialog.YesNo() {
									@Override
									public void onYes() {
										mGuide.show(Guide.STEP_01, menuButton, true);
									}

									@Override
									public void onNo() {
										settings.enableGuide(false);
										mGuide.stop();
									}
								});
					}

				});

		// Polls every second while the guide is on. After a step is shown it waits 7 s. The poll
		// stops once the guide is disabled, because that branch does not repost, and when the
		// screen is destroyed.
		if (mGuide.isEnabled()) {
			mGuideHandler = new Handler();
			waitGuide();
		}
	}

	private void waitGuide(boolean longWait) {
		mGuideHandler.postDelayed(mGuideRun, longWait ? 7000 : 1000);
	}

	private void waitGuide() {
		waitGuide(false);
	}

	/**
	 * Checks the steps in order. While step N is done and step N+1 is not, it shows step N+1 and
	 * re-checks after 7 s, so for example step 7 is shown again every 7 s until something confirms
	 * it.
	 */
	private final Runnable mGuideRun = new Runnable() {
		@Override
		public void run() {
			if (!mGuide.isEnabled()) {
				Log.d("guide is not enabled");
			} else if (mGuide.isStepDone(Guide.STEP_06) && !mGuide.isStepDone(Guide.STEP_07)) {
				mGuide.show(Guide.STEP_07, mToolBar, true);
				waitGuide(true);
			} else if (mGuide.isStepDone(Guide.STEP_07) && !mGuide.isStepDone(Guide.STEP_08)) {
				mGuide.show(Guide.STEP_08, mToolBar, true);
				waitGuide(true);
			} else if (mGuide.isStepDone(Guide.STEP_10) && !mGuide.isStepDone(Guide.STEP_11)) {
				mGuide.show(Guide.STEP_11, null, true);
				waitGuide(true);
			} else {
				waitGuide();
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_drawing, menu);
		mToggleToolBar = menu.findItem(R.id.toggleToolbar);
		return true;
	}

	/**
	 * Re-run after each invalidateOptionsMenu call, so the check marks and the grid icon follow
	 * the stored settings.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem miSnapToGrid = menu.findItem(R.id.snap_to_grid);
		miSnapToGrid.setChecked(settings.isSnappedToGrid());

		boolean showGrid = settings.isGridShown();
		MenuItem miShowGrid = menu.findItem(R.id.show_grid);
		miShowGrid.setChecked(showGrid);
		miShowGrid.setIcon(showGrid ? R.drawable.mi_grid_on
				: R.drawable.mi_grid_off);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		final int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			goBack();
			break;

		case R.id.toggleToolbar:
			toggleToolbar();
			break;

		case R.id.clear:
			clear();
			break;
		case R.id.share:
			share();
			break;
		case R.id.export:
			export();
			break;
		case R.id.show_grid:
			showGrid();
			break;
		case R.id.snap_to_grid:
			snapToGrid();
			break;
		case R.id.quickHelp:
			quickHelp();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * Turning erase on clears half-drawn ink and the recognizer's collected strokes, so they are
	 * not turned into a shape later.
	 */
	public void setEraseMode(boolean value) {
		if (value) {
			mView.resetAllStrokes();
			mRecognizer.reset();
		}
		eraseMode = value;
	}

	public boolean isEraseMode() {
		return eraseMode;
	}

	private void quickHelp() {
		Dialog.image(this, R.drawable.quick_help);
	}

	/**
	 * Saves a full-size snapshot, copies it into the app's external files directory under a name
	 * such as "Flow-<millis>.png", registers it in MediaStore, and offers the resulting Uri in a
	 * dialog of share targets.
	 */
	private void share() {
		String snapShotFileName = saveSnapshot(false);

		// Share file
		String dst = new File(getExternalFilesDir(null),
				mDiagram.getName() + "-" + (new Date()).getTime() + ".png")
				.getAbsolutePath();
		// Deletes any file already at that path before the copy.
		FileUtils.deleteFile(dst);
		FileUtils.copyFile(snapShotFileName, dst);

		ContentValues values = new ContentValues(2);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.Media.DATA, dst);
		Uri uri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		Dialog dialog = new Dialog(this);
		ShareIntentsView shareView = new ShareIntentsView(this);

		ScrollView scroll = new ScrollView(this);
		scroll.setVerticalScrollBarEnabled(true);
		scroll.setHorizontalScrollBarEnabled(true);
		scroll.addView(shareView);

		shareView.setShareIntents(this, mDiagram.getName(), uri);
		// The second argument is 250 dp converted to pixels for this screen.
		dialog.setContentView(scroll, Dimensions.dp2px(getResources(), 250f));

		dialog.show();
	}

	/**
	 * Flips the stored grid setting and applies it to the view with the current grid type and
	 * size.
	 */
	private void showGrid() {
		boolean shown = !settings.isGridShown();
		settings.showGrid(shown);
		mView.setGrid(shown, settings.getGridType(), settings.getGridSize());
		invalidateOptionsMenu();
	}

	private void snapToGrid() {
		boolean snapped = !settings.isSnappedToGrid();
		settings.snapToGrid(snapped);
		mView.snapToGrid(snapped);
		invalidateOptionsMenu();
	}

	/**
	 * Stops the guide and its pending polls, then saves. FLAG_ACTIVITY_CLEAR_TOP lets an existing
	 * DiagramsActivity in the back stack receive the folder path.
	 */
	private void goBack() {
		mGuide.stop();
		if (mGuideHandler != null)
			mGuideHandler.removeCallbacksAndMessages(null);

		save();
		Intent intent = new Intent(this, DiagramsActivity.class);
		intent.putExtra("folder", mFolder.getFullFileName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * A screen that goes other than through goBack, as on a rotation, also ends the guide's poll.
	 */
	@Override
	protected void onDestroy() {
		if (mGuideHandler != null)
			mGuideHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Writes the thumbnail before the folder; a failure to save the folder is reported only by a
	 * toast.
	 */
	private void save() {
		saveSnapshot(true);
		if (!FolderSerializer.save(mFolder))
			Toast.makeText(this, R.string.folder_not_saved, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns the path chosen by the serializer. The bitmap is recycled once it is written, so it
	 * must not be used after this.
	 */
	private String saveSnapshot(boolean useThumbnail) {
		Bitmap captured = getSnapshot();
		String result = DiagramSerializer.saveSnapshot(mDiagram, captured,
				useThumbnail);
		captured.recycle();
		return result;
	}

	/**
	 * Deselects, scales the view so everything fits, and draws it on white with the grid hidden.
	 * It copies the drawing cache, then restores the grid, colour and scale; the selection is not
	 * restored. Callers recycle the bitmap.
	 */
	private Bitmap getSnapshot() {
		// hide select box
		selectShape(null, false);
		
		// before getting cache we set a scale
		// so it fits into diagram w,h
		float oldScale = mView.setScaleToSeeAll();

		// change current background color
		int oldColor = mView.getBackgroundColor();
		boolean isGridShown = mView.isGridShown();

		mView.showGrid(false);
		mView.setBackgroundColor(Color.WHITE, false);
		mView.setDrawingCacheEnabled(true);
		mView.setDrawingCacheBackgroundColor(Color.WHITE);
		mView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

		Bitmap bitmap = Bitmap.createBitmap(mView.getDrawingCache(true));
		mView.showGrid(isGridShown);

		mView.setBackgroundColor(oldColor);
		mView.setScale(oldScale);

		return bitmap;
	}

	/**
	 * Writes a full-size PNG named after the diagram into the serializer's root directory and
	 * shows the full path in a toast.
	 */
	private void export() {
		Bitmap captured = getSnapshot();
		final String fileName = mDiagram.getName() + ".png";
		final String fullFileName = new File(FolderSerializer.getRootDir(),
				fileName).getAbsolutePath();
		DiagramSerializer.saveSnapshot(fullFileName, captured, false);
		captured.recycle();

		Toast.makeText(this, fullFileName, Toast.LENGTH_LONG).show();
	}

	/**
	 * Also empties the undo history, so a clear cannot be undone.
	 */
	private void clear() {
		mDiagram.removeAll();
		mView.clear();
		mMemento.clear();
	}

	/**
	 * Does nothing until the options menu exists. Hiding the toolbar deselects and leaves edit
	 * mode; showing it enters edit mode and confirms guide step 1. A visible shape bar is always
	 * closed.
	 */
	private void toggleToolbar() {
		if (mToggleToolBar != null) {
			if (mToolBar.getVisibility() == View.VISIBLE) {
				mToggleToolBar.setIcon(R.drawable.titlebar_ico_tb_off);
				mToolBar.hide(true);
				mDiagram.selectShape(null);
				editMode = false;
			} else {
				mToggleToolBar.setIcon(R.drawable.titlebar_ico_tb_on);
				mToolBar.show(true);
				editMode = true;
				mGuide.confirmStep(Guide.STEP_01);
			}

			if (mShapeBar.getVisibility() == View.VISIBLE) {
				mDiagram.selectShape(null);
				mShapeBar.hide(true);
			}
		}
	}

	/**
	 * Any set of pending strokes whose box is under 75 px on both sides counts as taps rather than
	 * drawing. For example, ink spanning x 10..40 and y 100..130 gives a 30x30 box centred at (25,
	 * 115); two such strokes are a double tap there. A true result means the strokes were used up.
	 */
	public boolean processSmallGesture(ArrayList<PointF[]> strokes) {
		final int strokesCount = strokes.size();
		RectF bounds = UserStroke.getBoundingBox(strokes);
		PointF strokesCenter = new PointF(bounds.left + bounds.width() / 2f,
				bounds.top + bounds.height() / 2f);

		if (bounds.width() < 75f
				&& bounds.height() < 75f) {
			removeStrokes(strokes);
			mRecognizer.reset();

			if (strokesCount == 2) {// double tap
				doubleTap(strokesCenter);
			}

			return true;
		}
		return false;
	}

	/**
	 * Selects the first shape under the point the way a user tap would; shapes that have text info
	 * also open the text bar.
	 */
	private void doubleTap(PointF centroid) {
		Shape shape = mDiagram.findFirst(centroid);
		if (shape != null) {
			selectShape(shape, true);
			TextInfo ti = shape.getTextInfo();
			if (ti != null) {
				mShapeBar.update(shape);
				mShapeBar.showTextBar(true);
			}
		}
	}

	/**
	 * The erase point is the centroid of every point of all the "x" strokes together.
	 */
	private void removeObjectByGesture() {
		ArrayList<PointF[]> strokes = mRecognizer.getStrokes();
		removeStrokes(strokes);

		PointF centroid = Geometry.centroid(ArrayUtils.merge(strokes));

		removeObjectsAtPoint(centroid);
	}

	/**
	 * Each shape that the diagram really removes is notified and recorded. Connectors and
	 * handwritten shapes get their own undo records so that undo can restore them correctly.
	 * Removing an actor after step 11 ends the guide.
	 */
	private void removeObjectsAtPoint(PointF point) {
		boolean actorRemoved = false;
		
		List<Shape> toDel = mDiagram.find(point);
		for (Shape shape : toDel) {
			if (mDiagram.remove(shape)) {
				if (shape instanceof ShapeActor)
					actorRemoved = true;

				shape.onRemoved();

				if (shape instanceof ShapeConnector) {
					mMemento.add(new RemoveConnector(mDiagram,
							(ShapeConnector) shape));
				} else if (shape instanceof ShapeHandwritten) {
					mMemento.add(new RemoveHandwritten(mDiagram,
							(ShapeHandwritten) shape));
				} else {
					mMemento.add(new RemoveShape(mDiagram, shape));
				}
			}
		}

		mView.invalidate();
		mRecognizer.reset();
		
		if (mGuide.isEnabled() && mGuide.isStepDone(Guide.STEP_11) && actorRemoved) {
			mGuide.confirmStep(Guide.STEP_12); 
			quickHelp();
			Log.u(this, "Tutorial guide is over");
		}
	}

	/**
	 * Clones the selected shape at the centroid of the "+" strokes; with nothing selected, only
	 * the ink is cleared. The clone gets no undo record.
	 */
	private void cloneObjectByGesture() {
		ArrayList<PointF[]> strokes = mRecognizer.getStrokes();
		removeStrokes(strokes);

		PointF centroid = Geometry.centroid(ArrayUtils.merge(strokes));

		Shape selected = mDiagram.getSelectedShape();
		if (selected != null) {
			Shape cloned = mDiagram.clone(selected, centroid);
			if (cloned != null) {
				mView.add(mDiagram.add(cloned));
			}
		}

		mRecognizer.reset();
	}

	/**
	 * The order matters: small taps first, then "x" erase, then "+" clone, and anything else
	 * becomes a shape.
	 */
	private void onRecognized(String object) {
		ArrayList<PointF[]> strokes = mRecognizer.getStrokes();
		if (!processSmallGesture(strokes)) {
			if ((object != null && object.equals("x"))) {
				removeObjectByGesture();
			} else if ((object != null && object.equals("+"))) {
				cloneObjectByGesture();
			} else {
				if (object != null
						&& (object.startsWith("connector") || object
								.equals("line"))) {
					// check line is really not a connector
					PointF[] stroke = strokes.get(0);
					int count = stroke.length;
					if (count > 2) {
						PointF ptBegin = stroke[0];
						PointF ptEnd = stroke[count - 1];
						Shape s1 = mDiagram.findFirstForSnap(ptBegin);
						Shape s2 = mDiagram.findFirstForSnap(ptEnd);
						if (s1 == null || s2 == null)
							object = "handwritten";
					}
				}

				RectF bounds = Geometry.findBoundingBox(ArrayUtils
						.merge(strokes));
				// Makes sure left ≤ right and top ≤ bottom before snapping to the grid.
				bounds.sort();
				bounds = mView.snapRect(bounds);

				Shape shape = ShapeConvertor.convert(mDiagram, object, strokes,
						bounds);
				// The ink is cleared whether or not conversion produced a shape.
				removeStrokes(strokes);

				if (shape != null) {
					// add returns the instance the diagram keeps, and everything below uses that
					// instance.
					Shape concrete = mDiagram.add(shape);
					mView.add(concrete);

					// Newly recognized shapes are selected only in edit mode; while the guide is
					// on, this starts once step 3 is done.
					if (editMode)
						if (!mGuide.isEnabled()
								|| (mGuide.isEnabled() && mGuide.isStepDone(Guide.STEP_03)))
							selectShape(concrete, false);

					// The shape takes the pen colour and width currently set in the view.
					concrete.setStrokeColor(mView.getStrokeColor());
					concrete.setStrokeWidth(mView.getStrokeWidth());

					mMemento.add(new AddShape(mDiagram, concrete));
					processGuideAfterRecognise(concrete);
				}

				mRecognizer.reset();
			}
		}
	}

	/**
	 * An ellipse confirms step 2 and shows step 3. Then, in turn, a rectangle confirms step 8, a
	 * connector confirms step 9 and starts the shape bar's step 10, and an actor confirms step 11.
	 */
	private void processGuideAfterRecognise(Shape concrete) {
		if (mGuide.isEnabled()) {
			if (concrete instanceof ShapeEllipse) {
				mGuide.confirmStep(Guide.STEP_02);
				mGuide.show(Guide.STEP_03, mToolBar, true);
				mDiagram.selectShape(null);
			}

			if (mGuide.isStepDone(Guide.STEP_02) && concrete instanceof ShapeRectangle) {
				mGuide.confirmStep(Guide.STEP_08);
				mGuide.show(Guide.STEP_09, mToolBar, true);
			}

			if (mGuide.isStepDone(Guide.STEP_08) && concrete instanceof ShapeConnector) {
				mGuide.confirmStep(Guide.STEP_09);
				mShapeBar.guideStep10();
			}

			if (mGuide.isStepDone(Guide.STEP_10) && concrete instanceof ShapeActor) {
				mGuide.confirmStep(Guide.STEP_11);
				mGuide.show(Guide.STEP_12, null, false);
			}
		}
	}

	/**
	 * On a user tap on a TextBox, the selection moves to its snapped parent unless that parent is
	 * already selected. So the first tap on a label selects its shape and a second tap selects the
	 * label. If the old selection is a TextBox with a different parent, that old parent is
	 * selected instead.
	 */
	private void selectShape(Shape shape, boolean ui) {
		if (ui && shape instanceof TextBox) {
			// if child was selected we must select parent
			// that it has TextBox
			TextBox shapeTextBox = (TextBox) shape;
			ShapeSnapped shapeTextBoxSnapped = shapeTextBox
					.findParent(mDiagram);
			Shape old = mDiagram.getSelectedShape();
			if (old instanceof TextBox) {
				TextBox oldTextBox = (TextBox) old;
				ShapeSnapped shapeOldTextBoxSnapped = oldTextBox
						.findParent(mDiagram);

				if (shapeOldTextBoxSnapped != null) {
					if (shapeTextBoxSnapped == null
							|| !shapeTextBoxSnapped.getId().equals(
									shapeOldTextBoxSnapped.getId())) {
						if (shapeOldTextBoxSnapped != null)
							shape = shapeOldTextBoxSnapped;
					}
				}
			} else {
				if ((old == null || shapeTextBoxSnapped == null || !old.getId()
						.equals(shapeTextBoxSnapped.getId()))
						&& shapeTextBoxSnapped != null)
					shape = shapeTextBoxSnapped;
			}
		}

		// A null shape deselects but leaves the shape bar as it was.
		mDiagram.selectShape(shape);
		if (shape != null) {
			mShapeBar.update(shape);
			mShapeBar.show(true);
		}
	}

	/**
	 * Each stroke's tag is the UserStroke registered in onStrokeEndDraw; resetting it erases that
	 * ink from the view.
	 */
	private void removeStrokes(ArrayList<PointF[]> strokes) {
		for (int i = 0; i < strokes.size(); i++) {
			UserStroke s = (UserStroke) mRecognizer.getStrokeTag(strokes.get(i));
			s.reset();
		}
		mView.invalidate();
	}

	/**
	 * The handler is cleared first, so a stroke ending during recognition schedules a new run.
	 */
	private final Runnable mRecognize = new Runnable() {
		@Override
		public void run() {
			mDrawingHandler = null;

			String name = mRecognizer.recognize();

			onRecognized(name);
		}
	};

	/**
	 * Starting or moving a new stroke cancels the pending run, so a multi-stroke shape is
	 * recognized as one once the user pauses 750 ms after a pen lift. For example, two strokes 500
	 * ms apart give a single run 750 ms after the second ends.
	 */
	private final DrawingView.StrokeDrawnListener mStrokeDrawnListener = new DrawingView.StrokeDrawnListener() {
		@Override
		public void onStrokeBeginDraw(DrawingView view) {
			if (mDrawingHandler != null) {
				mDrawingHandler.removeCallbacksAndMessages(null);
			}
		}

		@Override
		public void onStrokeDrawing(DrawingView view) {
			if (mDrawingHandler != null) {
				mDrawingHandler.removeCallbacksAndMessages(null);
			}
		}

		@Override
		public void onStrokeEndDraw(DrawingView view, UserStroke stroke) {
			final int recognizeDelay = 750; // ms

			if (mDrawingHandler == null) {
				mDrawingHandler = new Handler();
				mDrawingHandler.postDelayed(mRecognize, recognizeDelay);
			} else {
				mDrawingHandler.removeCallbacks(mRecognize);
				mDrawingHandler.postDelayed(mRecognize, recognizeDelay);
			}

			PointF[] points = stroke.getPoints();
			// Single-point strokes still restart the timer but are not given to the recognizer.
			if (points.length > 1)
				mRecognizer.addStroke(points, stroke);
		}
	};

	/**
	 * Outside edit mode every event is consumed. In erase mode each event, moves included, removes
	 * the shapes under the finger. Otherwise a press on the selected shape's control points
	 * returns false and the rest fall through as not consumed.
	 */
	private final PointerEventListener pointerEventListener = new PointerEventListener() {
		@Override
		public boolean onTouchEvent(MotionEvent e, float x, float y) {
			boolean consumed = true;
			if (editMode) {
				if (eraseMode) {
					consumed = true;
					removeObjectsAtPoint(new PointF(x, y));
				} else {
					if (e.getAction() == MotionEvent.ACTION_DOWN) {
						Shape current = mView.getSelectedShape();
						if (current != null && mView.inControlPoints(x, y)) {
							return false;
						} else if (!mView.isMoveMode()) {
							mView.isScaleMode();
						}
					}
					consumed = false;
				}
			}
			return consumed;
		}

		// Returns whether a shape was hit; a miss deselects.
		@Override
		public boolean onSingleTap(MotionEvent e, float x, float y) {
			Shape shape = mDiagram.findFirst(new PointF(x, y));
			selectShape(shape, true);
			return shape != null;
		}
	};
}
