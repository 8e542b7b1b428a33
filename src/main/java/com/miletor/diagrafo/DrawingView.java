/*
 * Renders a Diagram's shapes and the user's freehand ink through one diagram-to-screen matrix, and
 * turns touches into ink strokes, shape moves and resizes, connector point edits, pans and pinch
 * zooms. In onTouchEvent the zoom and pan detectors run first, the matrix and its inverse are
 * rebuilt, and raw coordinates are mapped into diagram space. The mapped point then goes to the
 * pointer listener, then the gesture detector (a long press puts the selected shape into move or
 * scale mode), and finally handleDrawing. Finished strokes go to a StrokeDrawnListener, while
 * moves, resizes and reorders are recorded in a Memento. init and setStrokeDrawnListener must be
 * called before the view draws or is touched.
 */
package com.miletor.diagrafo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import com.miletor.diagrafo.memento.Memento;
import com.miletor.diagrafo.util.Dimensions;
import com.miletor.diagrafo.util.ResourceUtils;
import com.miletor.diagram.Diagram;
import com.miletor.diagram.IDisplayService;
import com.miletor.diagram.Shape;
import com.miletor.diagram.ShapeConnector;
import com.miletor.diagram.ShapeHandwritten;
import com.miletor.diagram.memento.ShapeMoved;
import com.miletor.diagram.memento.ShapeResized;
import com.miletor.diagram.memento.ShapesReordered;
import com.miletor.gesture.MoveGestureDetector;
import com.miletor.gesture.RotateGestureDetector;

import java.util.ArrayList;
import java.util.List;

public class DrawingView extends View implements IDisplayService<Object> {
	/**
	 * Smallest move, in diagram units on either axis, that adds a stroke segment. Smaller moves
	 * leave startX/startY in place, so they add up until the threshold is crossed.
	 */
	private static final int TOUCH_TOLERANCE = 10;
	/**
	 * Bounds that ScaleListener.onScale clamps scaleFactor to.
	 */
	private static float MIN_ZOOM = 0.5f;
	private static float MAX_ZOOM = 5f;
	
	/**
	 * Each flag names one edge of the bounding box. A handle's code is the OR of the edges it
	 * drags, so resizeSelectedShape can test each edge on its own.
	 */
	private final int SCALE_POINT_MASK_LEFT = 0x01;		//	0000 0001
	private final int SCALE_POINT_MASK_TOP = 0x02;		//	0000 0010
	private final int SCALE_POINT_MASK_RIGHT = 0x04;	//	0000 0100
	private final int SCALE_POINT_MASK_BOTTOM = 0x08;	//	0000 1000
	
	/**
	 * Corner handles set two edge bits and edge-midpoint handles set one.
	 */
	private final int SCALE_POINT_LEFT_TOP = SCALE_POINT_MASK_LEFT |	SCALE_POINT_MASK_TOP;		//	0000 0011
	private final int SCALE_POINT_LEFT = SCALE_POINT_MASK_LEFT;																//	0000 0001
	private final int SCALE_POINT_LEFT_BOTTOM = SCALE_POINT_MASK_LEFT | SCALE_POINT_MASK_BOTTOM;		//	0000 1001
	private final int SCALE_POINT_BOTTOM = SCALE_POINT_MASK_BOTTOM;															//	0000 1000
	private final int SCALE_POINT_RIGHT_BOTTOM = SCALE_POINT_MASK_RIGHT | SCALE_POINT_MASK_BOTTOM;		//	0000 1100
	private final int SCALE_POINT_RIGHT = SCALE_POINT_MASK_RIGHT;																//	0000 0100
	private final int SCALE_POINT_RIGHT_TOP = SCALE_POINT_MASK_RIGHT | SCALE_POINT_MASK_TOP;			//	0000 0110
	private final int SCALE_POINT_TOP = SCALE_POINT_MASK_TOP;
	
	/**
	 * Written by isInControlPoints when a box handle is hit and read by resizeSelectedShape during
	 * the drag.
	 */
	private int scalePoint = SCALE_POINT_LEFT_TOP;
	/**
	 * Index into the connector's snap points. It is set by inShapeControlPoint and used by
	 * moveSnapPoint and on ACTION_UP.
	 */
	private int connectorControlPoint;
	
	/**
	 * Anchor in diagram coordinates, set on ACTION_DOWN. Ink moves it forward with each segment.
	 * Move and resize leave it at the down point, so their offsets are totals since the touch
	 * began.
	 */
	private float startX, startY;
	/**
	 * Shape center captured at the long press, the base for moveSelectedShape and the final move.
	 */
	private float startCenterX, startCenterY;
	private Paint backgroundPaint;
	private Paint strokePaint;
	private Paint gridPaint;
	/**
	 * matrix maps diagram to screen and inverseMatrix maps screen back. Every rebuild re-inverts
	 * right away so the two stay paired.
	 */
	private Matrix matrix = new Matrix();
	private Matrix inverseMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;  
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
	private float scaleFactor = 1f;  
	private float mRotationDegrees = 0.f;  
	/**
	 * Screen point where the scaled image center is placed. It starts at the display center and
	 * pinch-free two-finger panning shifts it.
	 */
	private float mFocusX = 0.f;  
	private float mFocusY = 0.f;  
	private StrokeDrawnListener strokeDrawnListener;
	private Shape selectedShape = null;
	private Diagram mDiagram;
	/**
	 * Fixed ring of 16 reusable paths, filled by initPaints. All of them are drawn on every
	 * onDraw.
	 */
	private ArrayList<UserStroke> strokes = new ArrayList<UserStroke>(16);
	private Drawer drawer = new Drawer();
	/**
	 * One-based index into strokes. getCurrentStroke(true) cycles it through 1..16.
	 */
	private int currentStrokeIndex = 1;
	private boolean scaleMode = false;
	private boolean moveMode = false;
	private boolean eraseMode = false;
	/**
	 * Shape bounds before a move or resize. It is the fixed origin for resizing and the "before"
	 * state for undo records.
	 */
	private RectF oldBounds = new RectF();
	private PointerEventListener pointerListener = null;
	private final GestureDetector gestureDetector;
	private Memento mMemento = null;
	private Guide mGuide = null;
	/**
	 * Display size in pixels. It sets the grid area and the image center used when building the
	 * matrix.
	 */
	private int mImageWidth;
	private int mImageHeight;
	
	// Grid
	private boolean showGrid;
	private Settings.GridType gridType;
	private int gridCellSize;
	/**
	 * Whole cells that fit the image. The leftover pixels are split by gridOffsetX/Y to center the
	 * grid.
	 */
	private int gridCellsHorz;
	private int gridCellsVert;
	private float gridWidth;
	private float gridHeight;
	private float gridOffsetX;
	private float gridOffsetY;
	private boolean snapToGrid;
	
	public DrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Settings settings = new Settings(context);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// With scaleFactor 1 the translation below is mFocusX minus half the image width, which is
		// 0, so the first matrix is the identity.
		mFocusX = display.getWidth()/2f;
		mFocusY = display.getHeight()/2f;
		mImageWidth = display.getWidth();
		mImageHeight = display.getHeight();
		
		gridType = settings.getGridType();
		Settings.GridSize size = settings.getGridSize();
		setGrid(settings.isGridShown(), gridType, size);
		snapToGrid(settings.isSnappedToGrid());
		calcGridValues(size);
		float focusX = (mImageWidth * scaleFactor) / 2.0f;
		float focusY = (mImageHeight * scaleFactor) / 2.0f;
		matrix.postScale(scaleFactor, scaleFactor);
		matrix.postTranslate(mFocusX - focusX, mFocusY - focusY);
		matrix.invert(inverseMatrix);
		// The detectors are fed from onTouchEvent, and their listeners change scaleFactor and
		// mFocusX/Y before the matrix is rebuilt.
		mScaleDetector = new ScaleGestureDetector(context.getApplicationContext(), new ScaleListener());
		mRotateDetector = new RotateGestureDetector(context.getApplicationContext(), new RotateListener());
		mMoveDetector = new MoveGestureDetector(context.getApplicationContext(), new MoveListener());
		initPaints();
		
		// Only single-pointer events reach this detector. It handles long press (entering move or
		// scale mode) and confirmed single taps (forwarded to the pointer listener).
		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
        	public void onLongPress(MotionEvent e) {
				handleLongPress(e);
        	}

			@Override
        	public boolean onSingleTapConfirmed(MotionEvent e) {
				return handleSingleTapConfirmed(e);
        	}
		});
	}
	
	/**
	 * onDraw reads mDiagram, handleDrawing and the reorder methods use mMemento, and onScale uses
	 * mGuide, so this must run before the view draws or is touched.
	 */
	public void init(Diagram diagram, Memento memento, Guide guide) {
		mDiagram = diagram;
		mMemento = memento;
		mGuide = guide;
	}
	
	public boolean isScaleMode() {
		return scaleMode;
	}
	
	public boolean isMoveMode() {
		return moveMode;
	}
	
	public void toggleEraseMode() {
		eraseMode = !eraseMode;
	}
	
	public void showGrid(boolean shown) {
		this.showGrid = shown;
		invalidate();
	}
	
	public boolean isGridShown() {
		return showGrid;
	}
	
	/**
	 * Recomputes cell geometry for the new size and redraws.
	 */
	public void setGrid(boolean shown, Settings.GridType gridType, Settings.GridSize size) {
		this.showGrid = shown;
		this.gridType = gridType;
		calcGridValues(size);
		invalidate();
	}
	
	public void snapToGrid(boolean snapped) {
		this.snapToGrid = snapped;
	}
	
	public float getGridSize() {
		return this.gridCellSize;
	}
	
	/**
	 * Example: if the cell size comes out at 64 px on a 1001 px wide image, there are 15 cells and
	 * gridWidth is 960. The offset is (1001-960)/2 = 20 by integer division, so the odd pixel is
	 * dropped.
	 */
	private void calcGridValues(Settings.GridSize size) {
		float cellSize;
		
		switch (size) {
			case Thin: 
				cellSize = 10;
				break;
			
			case Normal:
				cellSize = 20;
				break;
				
			case Tick:
				cellSize = 30;
				break;
			
			default:
				// Any GridSize without a case here fails loudly instead of leaving the cell size
				// unset.
				throw new RuntimeException("Unknown grid size");
		}
		
		this.gridCellSize = Dimensions.dp2px(getResources(), cellSize);
		this.gridCellsHorz = mImageWidth / gridCellSize;
		this.gridCellsVert = mImageHeight / gridCellSize;
		this.gridWidth = gridCellSize * gridCellsHorz;
		this.gridHeight = gridCellSize * gridCellsVert;
		this.gridOffsetX = (mImageWidth - gridCellsHorz * gridCellSize) / 2;
		this.gridOffsetY = (mImageHeight - gridCellsVert * gridCellSize) / 2;
	}
	
	/**
	 * Truncates toward zero to a multiple of the cell size with no grid offset and keeps the
	 * fraction. With a 64 px cell, 145.7 becomes 145.7 - 17 = 128.7 and -70 becomes -64. Lengths
	 * snap to cell counts this way.
	 */
	public float snapValue(float val) {
		return (snapToGrid) ? val - ((int) val % gridCellSize) : val;
	}

	/**
	 * Floors each coordinate to a cell multiple and then shifts it by the grid offset so it lands
	 * on the drawn lines, which sit at offset + k·cell. Example with cell 64 and offset 20: x=150
	 * becomes 128 + 20 = 148. The argument is modified in place and returned.
	 */
	public PointF snapPoint(PointF pt) {
		if (snapToGrid) {
			pt.x -= pt.x % gridCellSize;
			pt.y -= pt.y % gridCellSize;
			pt.x += this.gridOffsetX;
			pt.y += this.gridOffsetY;
		}

		return pt;
	}
	
	/**
	 * Same as snapPoint but with a half-cell step (integer halved), so centers can rest midway
	 * between lines.
	 */
	public PointF snapCenterPoint(PointF pt) {
		if (snapToGrid) {
			pt.x -= pt.x % (gridCellSize/2);
			pt.y -= pt.y % (gridCellSize/2);
			pt.x += this.gridOffsetX;
			pt.y += this.gridOffsetY;
		}

		return pt;
	}
	
	
	/**
	 * Sorts the rectangle in place so left/top are the minima, then snaps both corners into a new
	 * RectF. With snapping off, the original object is returned unsorted.
	 */
	public RectF snapRect(RectF rect) {
		if (!snapToGrid) return rect;
		rect.sort();
		PointF tl = snapPoint(new PointF(rect.left, rect.top));
		PointF br = snapPoint(new PointF(rect.right, rect.bottom));

		return new RectF(tl.x, tl.y, br.x, br.y);
	}

	public void setPointerListener(PointerEventListener listener) {
		this.pointerListener = listener;
	}
	
	public PointerEventListener getPointerListener() {
		return this.pointerListener;
	}
	
	/**
	 * Fits every shape into the view. It unions each shape's center ± half size, or uses the
	 * display size when the diagram is empty. The scale is the smaller of the two axis ratios
	 * times 0.95, and the previous scale is returned so the caller can restore it with setScale.
	 * This matrix holds until the next rebuild from scaleFactor and mFocusX/Y.
	 */
	public float setScaleToSeeAll() {
		List<Shape> shapes = mDiagram.getShapes();
		WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		float minX = Float.MAX_VALUE;
		float maxX = -Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		float maxY = -Float.MAX_VALUE;

		if (shapes.size() == 0) {
			minX = 0;
			maxX = display.getWidth();
			minY = 0;
			maxY = display.getHeight();
		}

		for (Shape shape : shapes) {
			if (shape.getCenter().x - shape.getWidth() / 2f < minX) {
				minX = shape.getCenter().x - shape.getWidth() / 2f;
			}
			if (shape.getCenter().x + shape.getWidth() / 2f > maxX) {
				maxX = shape.getCenter().x + shape.getWidth() / 2f;
			}
			if (shape.getCenter().y - shape.getHeight() / 2f < minY) {
				minY = shape.getCenter().y - shape.getHeight() / 2f;
			}
			if (shape.getCenter().y + shape.getHeight() / 2f > maxY) {
				maxY = shape.getCenter().y + shape.getHeight() / 2f;
			}
		}

		// Example: a 1000x1600 view showing 2000x1000 of content gives min(0.5, 1.6) = 0.5, which
		// becomes 0.475 below.
		float scale = this.getWidth() / Math.abs(maxX - minX);
		float scaleY = this.getHeight() / Math.abs(maxY - minY);

		if (scale > scaleY) scale = scaleY;
		
		float oldScale = scaleFactor;
		scaleFactor = scale * 0.95f;
		matrix.reset();
		matrix.postScale(scaleFactor, scaleFactor);
		
		float spareX = (this.getWidth() - Math.abs(maxX - minX) * scaleFactor);
		float spareY = (this.getHeight() - Math.abs(maxY - minY) * scaleFactor);
		// Continuing the example, spareX is 50, so 25 px sit on each side. spareY is 1125, and
		// only a quarter of it (281.25) goes above the content.
		matrix.postTranslate(-1f * minX * scaleFactor + spareX / 2f, -1f * minY * scaleFactor + spareY / 4f);
		matrix.invert(inverseMatrix);
		
		return oldScale;
	}
	
	/**
	 * Scale, then rotate about the scaled image center, then translate that center onto mFocusX/Y.
	 * Example: image 1080 wide at scale 2 gives focusX 1080, and with mFocusX 540 the shift is
	 * -540.
	 */
	public void setScale(float scale) {
		this.scaleFactor = scale;
		float focusX = (mImageWidth * scaleFactor) / 2.0f;
		float focusY = (mImageHeight * scaleFactor) / 2.0f;
		matrix.reset();
		matrix.postScale(scaleFactor, scaleFactor);
		matrix.postRotate(mRotationDegrees, focusX, focusY);
		matrix.postTranslate(mFocusX - focusX, mFocusY - focusY);
		matrix.invert(inverseMatrix);
	}
	
	protected boolean handleSingleTapConfirmed(MotionEvent e) {
		// Raw screen coordinates are mapped through the inverse matrix so the listener gets
		// diagram coordinates.
		float[] point = { e.getRawX(), e.getRawY() };
		inverseMatrix.mapPoints(point);
		float x = point[0];
		float y = point[1];
		
		return (pointerListener != null) ? pointerListener.onSingleTap(e, x, y) : false;
	}
	
	private void initPaints() {
		// background color
		this.backgroundPaint = new Paint();
		backgroundPaint.setTextSize(50);
		backgroundPaint.setColor(ResourceUtils.getBackgroundColor(this.getContext()));
		
		gridPaint = new Paint();
		gridPaint.setAntiAlias(false);
		gridPaint.setStrokeWidth(0);
		gridPaint.setColor(ResourceUtils.GRID);
		
		// stroke color
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(Shape.STROKE_WIDTH_DEFAULT);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setTextSize(50);
		strokePaint.setColor(Color.BLACK);
		
		// Fills the ring that getCurrentStroke cycles through. Its length sets how many finished
		// strokes remain visible.
		int size = 16;
		for (int i=0; i<size; i++) {
			strokes.add(new UserStroke());
		}
	}
	
	/**
	 * With useNextStroke it advances and clears the next slot. Example: at index 16 of 16 it wraps
	 * to 1 and resets strokes[0], so the 17th stroke reuses the oldest path.
	 */
	private UserStroke getCurrentStroke(boolean useNextStroke) {
		UserStroke stroke;
		
		if (currentStrokeIndex < 0 || currentStrokeIndex > strokes.size()) {
			stroke = null; 
		} else {
			if (useNextStroke) {
				if (currentStrokeIndex == strokes.size()) {
					currentStrokeIndex = 1;
				} else {
					currentStrokeIndex++;
				}
				
				strokes.get(currentStrokeIndex - 1).reset();
			}
			stroke = strokes.get(currentStrokeIndex - 1);
		}
		
		return stroke;
	}
	
	public void resetAllStrokes() {
		for (UserStroke s : strokes) {
			s.reset();
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detectors run before the matrix rebuild so this event's zoom or pan is already
		// applied when the point is mapped.
		mScaleDetector.onTouchEvent(ev);  
        mRotateDetector.onTouchEvent(ev);  
        mMoveDetector.onTouchEvent(ev); 
        
		float focusX = (mImageWidth * scaleFactor) / 2.0f;
		float focusY = (mImageHeight * scaleFactor) / 2.0f;
		matrix.reset();
		matrix.postScale(scaleFactor, scaleFactor);
		matrix.postRotate(mRotationDegrees, focusX, focusY);
		matrix.postTranslate(mFocusX - focusX, mFocusY - focusY);
		matrix.invert(inverseMatrix);
		
		if (pointerListener != null) {
			float[] point = { ev.getRawX(), ev.getRawY() };
			inverseMatrix.mapPoints(point);
			float x = point[0];
			float y = point[1];
			// A listener that consumes the event stops drawing and gesture handling for it.
			if (pointerListener.onTouchEvent(ev, x, y)) return true;
		}
		
		// Multi-finger events are consumed here and left to the detectors above. Single-finger
		// events reach handleDrawing only when the gesture detector did not consume them.
		return (ev.getPointerCount() == 1 && !gestureDetector.onTouchEvent(ev)) ? handleDrawing(ev) : true;
	}
	
	/**
	 * GestureDetector passes the initial down event to onLongPress, which is why only ACTION_DOWN
	 * is handled. Handles are tested before the shape body, and isInControlPoints also records
	 * which handle was hit and refreshes oldBounds.
	 */
	private boolean handleLongPress(MotionEvent e) {
		if (selectedShape != null) {
			float[] point = { e.getRawX(), e.getRawY() };
			inverseMatrix.mapPoints(point);
			float x = point[0];
			float y = point[1];
			
			switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (isInControlPoints(x, y)) {
						if (selectedShape.isResizable()) {
							scaleMode = true;
							moveMode = false;
							selectedShape.setHighlighted(true);
						}
					} else if (selectedShape != null && selectedShape.containsPoint(new PointF(x, y)) ) {
						if (selectedShape.isMoveable()) {
							scaleMode = false;
							moveMode = true;
							startCenterX = selectedShape.getCenter().x;
							startCenterY = selectedShape.getCenter().y;
							selectedShape.setHighlighted(true);
						}
					} else {
						moveMode = false;
						scaleMode = false;
					}
					break;
			}
		}
		return true;
	}
	
	/**
	 * Adds the total finger offset since the down event to the center captured at the long press.
	 * Snapping therefore never compounds across move events.
	 */
	private void moveSelectedShape(float x, float y) {
		float offsetX = x - startX;  
		float offsetY = y - startY;  
		PointF newCenter = new PointF(startCenterX + offsetX, startCenterY + offsetY);
		newCenter = snapCenterPoint(newCenter);
		selectedShape.setCenter(newCenter);
	}

	/**
	 * Example: right-bottom handle, oldBounds 100x50 centered at (200,100), and a drag of
	 * (+30,+10) with snapping off. The result is 130x60 centered at (215,105), with the left and
	 * top edges fixed. Dragging the left handle +30 instead gives width 70, center 215, and a
	 * fixed right edge at 250.
	 */
	private void resizeSelectedShape(float x, float y) {
		float offsetX = snapValue(x - startX);
		float offsetY = snapValue(y - startY);
		float width = oldBounds.width();
		float height = oldBounds.height();
		float centerX = oldBounds.centerX();
		float centerY = oldBounds.centerY();
		boolean left = (scalePoint & SCALE_POINT_MASK_LEFT) == SCALE_POINT_MASK_LEFT;
		boolean top = (scalePoint & SCALE_POINT_MASK_TOP) == SCALE_POINT_MASK_TOP;
		boolean right = (scalePoint & SCALE_POINT_MASK_RIGHT) == SCALE_POINT_MASK_RIGHT;
		boolean bottom = (scalePoint & SCALE_POINT_MASK_BOTTOM) == SCALE_POINT_MASK_BOTTOM;
	
		if (right) width += offsetX;
		if (left) width -= offsetX;
		if (bottom) height += offsetY;
		if (top) height -= offsetY;
		// Keeps a dragged-past edge from producing zero or negative sizes.
		if (width < 5f) width = 5f;
		if (height < 5f) height = 5f;
		
		if (left || right) centerX += offsetX / 2f;
		if (top || bottom) centerY += offsetY / 2f;
		
		PointF newCenter = new PointF(centerX, centerY);
		selectedShape.setCenter(newCenter);
		
		width = snapValue(width);
		height = snapValue(height);
		// Only the axes the handle controls are written, so an edge handle leaves the other
		// dimension untouched.
		if (left || right) selectedShape.setWidth(width);
		if (top || bottom) selectedShape.setHeight(height);
	}
	
	private boolean handleDrawing(MotionEvent e) {
		float[] point = { e.getRawX(), e.getRawY() };
		inverseMatrix.mapPoints(point);
		float x = point[0];
		float y = point[1];	
		float offsetX = x - startX;  
		float offsetY = y - startY;  
	
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!scaleMode && !moveMode) {
					// A fresh ring slot starts unless a long press already chose move or scale
					// mode. strokeDrawnListener must be set by now.
					UserStroke path = getCurrentStroke(true);
					path.reset();
					path.moveTo(x, y);  
					path.addPointF(x, y);
					strokeDrawnListener.onStrokeBeginDraw(this);
				}
				startX = x;  
				startY = y;  
   			// The bounds captured here are the starting state for resizeSelectedShape and the undo
   			// records on ACTION_UP.
   			if (selectedShape != null) oldBounds = selectedShape.getBoundingBox();
   			break;
   			
	    case MotionEvent.ACTION_MOVE:
	    	// Stops a drag from turning into a long press partway through. ACTION_UP turns long
	    	// press back on.
	    	gestureDetector.setIsLongpressEnabled(false);
	    	if (scaleMode && this.isConnectorSelected()) {
	    		moveSnapPoint(x, y);
	    		break;
	    	}
	    	
	    	if (scaleMode && selectedShape != null) {
	    		resizeSelectedShape(x, y);
	    		selectedShape.changed();
	    	} else if (moveMode && selectedShape != null) {
	    		moveSelectedShape(x, y);
	    		selectedShape.changed();
	    	} else if (Math.abs(offsetX) >= TOUCH_TOLERANCE || Math.abs(offsetY) >= TOUCH_TOLERANCE) {
	    		UserStroke path = getCurrentStroke(false);
	    		if (path.isEmpty()) break;
	    		// Curves from the previous anchor to the midpoint between anchor and finger, which
	    		// smooths the line between sampled points.
	    		path.quadTo(startX, startY, (startX + x) / 2, (startY + y) / 2);  
	    		path.addPointF(x, y);
	    		startX = x;  
	    		startY = y;	
	    		strokeDrawnListener.onStrokeDrawing(this);
	    		invalidate();
	    	}
	    	break;

	    case MotionEvent.ACTION_UP:
	    	if (scaleMode && isConnectorSelected()) {
	       	int index = connectorControlPoint;
	    		ShapeConnector connector = (ShapeConnector) selectedShape;
	    		
	    		// Only the first and last snap points are resnapped, and the flag tells the
	    		// connector which end moved.
	    		if ((index == 0) || (index == connector.getSnapPoints().length - 1)) {
	    			connector.resnap(index == 0);
	    		}
	    	} else if (scaleMode && selectedShape != null) {
	    		resizeSelectedShape(x, y);
	    		// The final resize is applied before the record so the "after" bounds include this
	    		// last event.
	    		mMemento.add(new ShapeResized(selectedShape, oldBounds, selectedShape.getBoundingBox()));
	    		selectedShape.changed();
	    	} else if (moveMode && selectedShape != null) {
	    		PointF oldCenter = new PointF(oldBounds.centerX(), oldBounds.centerY());
	    		PointF newCenter = new PointF(startCenterX + offsetX, startCenterY + offsetY);
	    		// The final center snaps to full cells, unlike the half-cell snapping during the
	    		// drag. Old and new centers are recorded before the shape is moved.
	    		newCenter = snapPoint(newCenter);
	    		mMemento.add(new ShapeMoved(selectedShape, newCenter, oldCenter));
	    		selectedShape.setCenter(newCenter);
	    		selectedShape.changed();
	    	} else {
	    	    UserStroke path = getCurrentStroke(false);
	    	    if (path.isEmpty()) break;
	    	    strokeDrawnListener.onStrokeEndDraw(this, path);
	    	    invalidate();
	    	}
	    	
	    	// Modes last for a single touch sequence, and the next long press has to select one
	    	// again.
	    	scaleMode = false;
   			moveMode = false;
	    	if (selectedShape != null) selectedShape.setHighlighted(false);
	    	gestureDetector.setIsLongpressEnabled(true);
	    	break;
		}
	    
		return true;  
	}

	/**
	 * Moves the connector point chosen by inShapeControlPoint to the snapped finger position.
	 */
	private void moveSnapPoint(float x, float y) {
		if (!isConnectorSelected()) return;
		
		ShapeConnector connector = (ShapeConnector) selectedShape;
		PointF p = snapPoint(new PointF(x, y));
		connector.changePoint(connectorControlPoint, p.x, p.y);
	}
	
	private boolean isConnectorSelected() {
		return (selectedShape instanceof ShapeConnector);
	}
	
	/**
	 * Tests the same eight handle spots as isInControlPoints without side effects. Its radius is a
	 * fifth of the shape's smaller side, so a 100x50 shape gets a 10-unit reach.
	 */
	public boolean inControlPoints(float x, float y) {
		if (selectedShape == null) return false;
		float centerX = selectedShape.getCenter().x;
		float centerY = selectedShape.getCenter().y;
		float left = centerX - selectedShape.getWidth() / 2f - selectedShape.getStrokeWidth() / 2f;
		float right = centerX + selectedShape.getWidth() / 2f + selectedShape.getStrokeWidth() / 2f;
		float top = centerY - selectedShape.getHeight() / 2f - selectedShape.getStrokeWidth() / 2f;
		float bottom = centerY + selectedShape.getHeight() / 2f + selectedShape.getStrokeWidth() / 2f;
		float radius = (selectedShape.getWidth() < selectedShape.getHeight()) ? selectedShape.getWidth() : selectedShape.getHeight();
		radius /= 5f;
		
		return (Math.abs(x - left) < radius && Math.abs(y - top) < radius) ||
					 (Math.abs(x - right) < radius && Math.abs(y - top) < radius) ||
					 (Math.abs(x - left) < radius && Math.abs(y - centerY) < radius) ||
					 (Math.abs(x - right) < radius && Math.abs(y - centerY) < radius) ||
					 (Math.abs(x - left) < radius && Math.abs(y - bottom) < radius) ||
					 (Math.abs(x - right) < radius && Math.abs(y - bottom) < radius) ||
					 (Math.abs(x - centerX) < radius && Math.abs(y - bottom) < radius) ||
					 (Math.abs(x - centerX) < radius && Math.abs(y - top) < radius);
	}
	
	/**
	 * Hit test on the connector's snap points using a square of half-side radius. The first point
	 * in array order wins and its index is stored for the drag.
	 */
	private boolean inShapeControlPoint(float x, float y) {
		float radius = Dimensions.dp2px(getResources(), 15);
		PointF[] controlPoints = ((ShapeConnector)this.selectedShape).getSnapPoints();
		
		if (controlPoints != null) {
			for (int i=0; i<controlPoints.length; i++) {
				if (Math.abs(controlPoints[i].x - x) < radius && Math.abs(controlPoints[i].y - y) < radius) {
					this.connectorControlPoint = i;
					return true;
				}
			}
			return false;
		}
		
		return false;
	}
	
	/**
	 * Handles sit at the corners and edge midpoints, pushed out by half the stroke width, with a
	 * fixed radius. They are tested in order and the first match sets scalePoint, so on small
	 * shapes where handles overlap, corners win over midpoints.
	 */
	public boolean isInControlPoints(float x, float y) {
		if (selectedShape == null) return false;
		if (selectedShape instanceof ShapeConnector) {
			return this.inShapeControlPoint(x, y);
		}
		float centerX = selectedShape.getCenter().x;
		float centerY = selectedShape.getCenter().y;
		float left = centerX - selectedShape.getWidth() / 2f - selectedShape.getStrokeWidth() / 2f;
		float right = centerX + selectedShape.getWidth() / 2f + selectedShape.getStrokeWidth() / 2f;
		float top = centerY - selectedShape.getHeight() / 2f - selectedShape.getStrokeWidth() / 2f;
		float bottom = centerY + selectedShape.getHeight() / 2f + selectedShape.getStrokeWidth() / 2f;
		float radius = Dimensions.dp2px(getResources(), 15);
		// Refreshed here so a resize begun by the long press starts from the current bounds.
		oldBounds.set(selectedShape.getBoundingBox());
		
		if (Math.abs(x - left) < radius && Math.abs(y - top) < radius) {
			scalePoint = SCALE_POINT_LEFT_TOP;
			return true;
		}	else if (Math.abs(x - right) < radius && Math.abs(y - top) < radius) {
			scalePoint = SCALE_POINT_RIGHT_TOP;
			return true;
		} else if (Math.abs(x - left) < radius && Math.abs(y - centerY) < radius) {	
			scalePoint = SCALE_POINT_LEFT;
			return true;
		} else if (Math.abs(x - right) < radius && Math.abs(y - centerY) < radius) {
			scalePoint = SCALE_POINT_RIGHT;
			return true;
		} else if (Math.abs(x - left) < radius && Math.abs(y - bottom) < radius) {	
			scalePoint = SCALE_POINT_LEFT_BOTTOM;
			return true;
		} else if (Math.abs(x - right) < radius && Math.abs(y - bottom) < radius) {
			scalePoint = SCALE_POINT_RIGHT_BOTTOM;
			return true;
		} else if (Math.abs(x - centerX) < radius && Math.abs(y - bottom) < radius) {	
			scalePoint = SCALE_POINT_BOTTOM;
			return true;
		} else if (Math.abs(x - centerX) < radius && Math.abs(y - top) < radius) {	
			scalePoint = SCALE_POINT_TOP;
			return true;
		} else {
			return false;
		}
	}
	
	private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// mGuide must be set, because every pinch step reports to it.
			mGuide.confirmStep(Guide.STEP_07);
			// The detector's ratio is multiplicative per event. Example: 4.5 × 1.2 = 5.4, which
			// clamps to 5.
			scaleFactor *= detector.getScaleFactor();  
			// Don't let the object get too small or too large.  
			scaleFactor = Math.max(MIN_ZOOM, Math.min(scaleFactor, MAX_ZOOM));  
			// Clears the ink the first finger laid down before the second finger turned the touch
			// into a pinch.
			getCurrentStroke(false).reset();
			invalidate();

			return true;  
		}
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {  
			return true;  
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {}  
	}
	

	private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
		@Override  
		public boolean onRotate(RotateGestureDetector detector) {  
			return true;  
		}  
	}
	
	private class MoveListener implements MoveGestureDetector.OnMoveGestureListener {
		@Override  
		public boolean onMove(MoveGestureDetector detector) {  
			PointF d = detector.getFocusDelta();  
			// Deltas accumulate into the image's screen position, and onTouchEvent turns that into
			// the matrix translation.
			mFocusX += d.x;  
			mFocusY += d.y; 
			getCurrentStroke(false).reset();
			invalidate();  
			return true;  
		}  

		@Override  
		public boolean onMoveBegin(MoveGestureDetector detector) {  
			return true;  
		}  

		@Override  
		public void onMoveEnd(MoveGestureDetector detector) {  
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// setMatrix replaces the canvas transform, so background, grid, shapes and ink are all
		// drawn in diagram coordinates.
		canvas.setMatrix(matrix);
		canvas.drawColor(backgroundPaint.getColor());
		drawGrid(canvas);
		List<Shape> shapes = mDiagram.getShapes();
		int i;
		
		// List order is paint order, so later shapes cover earlier ones. The reorder methods rely
		// on this to change z-order.
		for (i=0; i<shapes.size(); i++) {
			drawer.draw(shapes.get(i), canvas);
		}
		
		// Ink is drawn after shapes so it stays on top. All strokes share strokePaint.
		for (i=0; i<strokes.size(); i++) {
			canvas.drawPath(strokes.get(i), strokePaint);
		}
		canvas.restore();
	}
	
	private void drawGrid(Canvas canvas) {
		if (!showGrid) return;
		
		switch (gridType) {
			case Lines: drawGridLines(canvas); break;
			case Dots: drawGridPoints(canvas); break;
		}
	}
	
	private void drawGridLines(Canvas canvas) {
		int c, r;
		
		// Draws cells+1 lines on each axis so the last cell is closed. The lines span only the
		// whole-cell area set by gridOffset.
		for (c=0; c<=gridCellsHorz; c++) {
			float val = gridOffsetX + (gridCellSize * c);
			canvas.drawLine(val, gridOffsetY, val, gridOffsetY + gridHeight, gridPaint);
		}
		
		for (r=0; r<=gridCellsVert; r++) {
			float val = gridOffsetY + (gridCellSize * r);
			canvas.drawLine(gridOffsetX, val, gridOffsetX + gridWidth, val, gridPaint);
		}
	}
	
	private void drawGridPoints(Canvas canvas) {
		int c, r;
		
		for (c=0; c<=gridCellsHorz; c++) {
			for (r=0; r<=gridCellsVert; r++) {
				float valX = gridOffsetX + (gridCellSize * c);
				float valY = gridOffsetY + (gridCellSize * r);
				// Each grid point is a small square centered on a line crossing.
				RectF rect = new RectF(valX - 2, valY - 2, valX + 2, valY + 2);
				canvas.drawRect(rect, gridPaint);
			}
		}
	}
	
	/**
	 * Colors the paint that onDraw fills the canvas with, not the View's own background.
	 */
	public void setBackgroundColor(int color, boolean invalidate) {
		backgroundPaint.setColor(color);
		if (invalidate) invalidate();
	}
	
	@Override
	public void setBackgroundColor(int color) {
		setBackgroundColor(color, true);
	}
	
	public int getBackgroundColor() {
		return backgroundPaint.getColor();
	}
	
	public void setStrokeDrawnListener(StrokeDrawnListener listener) {
		strokeDrawnListener = listener;
	}
	
	public void clear() {
		for (int i=0; i<strokes.size(); i++) {
			strokes.get(i).reset();
		}
		invalidate();
	}
	
	@Override
	public Object createRenderObject(Shape shape) {
		// Nothing is kept per shape because onDraw paints straight from the diagram through
		// Drawer.
		return null;
	}

	@Override
	public void bind(Shape shape, Object obj) {
	}
	
	@Override
	public void reconstruct(Diagram diagram) {
		// The first pass sends every non-handwritten shape through diagram.reconstruct. The second
		// pass then updates shape and text box references on connectors and handwritten shapes
		// once the other shapes are rebuilt.
		List<Shape> shapes = diagram.getShapes();
		
		for (Shape shape : shapes) {
			if (!(shape instanceof ShapeHandwritten)) {
				add(diagram.reconstruct(shape));
			}
		}

		for (Shape shape : shapes) {
			if (shape instanceof ShapeConnector) {
				ShapeConnector connector = (ShapeConnector) diagram.reconstruct(shape);
				connector.updateShapeReferences();
				connector.updateTextBoxReferences();
				add(connector);
			}
			
			if (shape instanceof ShapeHandwritten) {
				ShapeHandwritten handwritten = (ShapeHandwritten) diagram.reconstruct(shape);
				handwritten.updateShapeReferences();
				handwritten.updateTextBoxReferences();
				add(handwritten);
			}
		}
		invalidate();
	}
	
	@Override
	public void shapeChanged(Shape shape) {
		invalidate();
	}
	
	@Override
	public void selectShape(Shape shape) {
		// Reselecting the same id does nothing, and null clears the selection. Each shape's
		// selected flag is set by equals against the new selection.
		if (this.selectedShape == null || shape == null || !this.selectedShape.getId().equals(shape.getId())) {
			this.selectedShape = shape;
			List<Shape> shapes = mDiagram.getShapes();
			for (Shape element : shapes) {
				element.setSelected(element.equals(selectedShape));
			}
			invalidate();
		}
	}
	
	@Override
	public Shape getSelectedShape() {
		return selectedShape;
	}
	
	@Override
	public void add(Shape shape) {
		// The diagram list is the drawing source, so adding or removing only needs a redraw.
		invalidate();
	}
	
	@Override
	public void remove(Shape shape) {
		invalidate();
	}
	
	/**
	 * Moves the shape at fromIndex to toIndex, as backward, forward, bringToBack and bringToFront
	 * do: [A,B,C,D] with (2,0) becomes [C,A,B,D].
	 */
	public void reorder(int fromIndex, int toIndex) {
		List<Shape> shapes = mDiagram.getShapes();
		// The removal shifts later indices before the insert, which is why toIndex counts
		// positions in the shortened list.
		shapes.add(toIndex, shapes.remove(fromIndex));
		invalidate();
	}
	
	@Override
	public void backward(Shape shape) {
		List<Shape> shapes = mDiagram.getShapes();
		int index = shapes.indexOf(shape);
		if (index == -1 || index <= 0) return;
		// Inserting one slot earlier pushes the old entry to index+1, which is then removed.
		// Example: [A,B,C] with C gives [A,C,B,C] and then [A,C,B].
		shapes.add(index-1, shape);
		shapes.remove(index+1);
		if (mMemento != null) {
			mMemento.add(new ShapesReordered(this, index, index - 1));	
		}
		invalidate();
	}

	@Override
	public void bringToBack(Shape shape) {
		List<Shape> shapes = mDiagram.getShapes();
		int index = shapes.indexOf(shape);
		// Removal is by object, and the recorded index is the position before the move.
		shapes.remove(shape);
		shapes.add(0, shape);
		if (mMemento != null) {
			mMemento.add(new ShapesReordered(this, index, 0));	
		}
		invalidate();
	}
	
	@Override
	public void bringToFront(Shape shape) {
		List<Shape> shapes = mDiagram.getShapes();
		int index = shapes.indexOf(shape);
		shapes.remove(shape);
		// The target index is recorded after the move, so it equals the last position.
		shapes.add(shapes.size(), shape);
		if (mMemento != null) {
			mMemento.add(new ShapesReordered(this, index, shapes.size() - 1));	
		}
		invalidate();
	}
	
	@Override
	public void forward(Shape shape) {
		List<Shape> shapes = mDiagram.getShapes();
		int index = shapes.indexOf(shape);
		if (index == -1 || index >= shapes.size() - 1) return;
		// Copies the next shape in front of this one and removes its old copy at index+2. Example:
		// [A,B,C] with A gives [B,A,B,C] and then [B,A,C].
		Shape o = shapes.get(index + 1);
		shapes.add(index, o);
		shapes.remove(index + 2);
		if (mMemento != null) {
			mMemento.add(new ShapesReordered(this, index, index + 1));	
		}
		invalidate();
	}
	
	public void setStrokeColor(int color) {
		// All ring strokes share this paint, so the change also recolors strokes already on
		// screen.
		strokePaint.setColor(color);
	}
	
	public void setStrokeWidth(float width) {
		strokePaint.setStrokeWidth(width);
	}
	
	public int getStrokeColor() {
		return strokePaint.getColor();
	}
	
	public float getStrokeWidth() {
		return strokePaint.getStrokeWidth();
	}
	
	@Override
	public void refresh() {
		invalidate();
	}
	
	/**
	 * Begin fires on ACTION_DOWN, drawing fires for each accepted segment, and end fires on
	 * ACTION_UP only for a non-empty stroke outside move and scale modes.
	 */
	public interface StrokeDrawnListener {
		void onStrokeBeginDraw(DrawingView view);
		void onStrokeDrawing(DrawingView view);
		void onStrokeEndDraw(DrawingView view, UserStroke stroke);
	}
}
