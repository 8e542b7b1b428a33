/*
 * Holds the common state of a diagram shape: a center point with width and height that define an
 * axis-aligned box, stroke settings mirrored into a reusable Paint, text info, snap points and the
 * shapes snapped to it. Stroke setters reapply the paint style through Drawer and then ask the
 * display service to redraw, so setDiagram must run before them to supply that display. changed()
 * runs update(), tells snapped shapes and redraws. Subclasses override update, containsPoint and
 * intersectionWithSegment; the base versions do nothing, return false or return null. Transient
 * fields are skipped by Gson, which writes the enum names given in SerializedName.
 */
package com.miletor.diagram;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.miletor.diagrafo.Drawer;
import com.miletor.diagrafo.util.ArrayUtils;
import com.miletor.diagrafo.util.ShortId;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;

public class Shape {

    public static final String ACTOR = "actor";
    public static final String CONNECTOR = "connector";
    public static final String CONNECTOR_LA = "connector.l.a";
    public static final String CONNECTOR_LB = "connector.l.b";
    public static final String CONNECTOR_LC = "connector.l.c";
    public static final String CONNECTOR_LD = "connector.l.d";
    public static final String CONNECTOR_LINE = "connector.line";
    public static final String CONNECTOR_UA = "connector.u.a";
    public static final String CONNECTOR_UB = "connector.u.b";
    public static final String CONNECTOR_UC = "connector.u.c";
    public static final String CONNECTOR_UD = "connector.u.d";
    public static final String CONNECTOR_ZA = "connector.z.a";
    public static final String CONNECTOR_ZB = "connector.z.b";
    public static final String CONNECTOR_ZC = "connector.z.c";
    public static final String CONNECTOR_ZD = "connector.z.d";
    public static final String DATABASE = "database";
    public static final String ELLIPSE = "ellipse";
    public static final String EVENT = "event";
    public static final String HANDWRITTEN = "handwritten";
    public static final String LINE = "line";
    public static final String NOTE = "note";
    public static final String PARALLELOGRAM = "parallelogram";
    public static final String RECTANGLE = "rectangle";
    public static final String RHOMBUS = "rhombus";
    public static final String TEXTBOX = "textbox";
    public static final String TRIANGLE = "triangle";

    public static final String CLONE = "+";
    public static final String DELETE = "x";

    /**
     * The default equals STROKE_WIDTH2 (3).
     */
    public static final float STROKE_WIDTH_DEFAULT = 3;
    public static final float STROKE_WIDTH1 = 1;
    public static final float STROKE_WIDTH2 = 3;
    public static final float STROKE_WIDTH3 = 5;
    public static final float STROKE_WIDTH4 = 10;
    public static final float STROKE_WIDTH5 = 15;
    public static final float STROKE_WIDTH6 = 20;
    
    /**
     * The default equals TEXT_SIZE4 (40).
     */
    public static final float TEXT_SIZE_DEFAULT = 40f;
	public static final float TEXT_SIZE1 = 10f;
	public static final float TEXT_SIZE2 = 20f;
	public static final float TEXT_SIZE3 = 30f;
	public static final float TEXT_SIZE4 = 40f;
	public static final float TEXT_SIZE5 = 50f;
	public static final float TEXT_SIZE6 = 60f;
    
    /**
     * getSnapPoint treats -1, like any negative index, as out of range and returns null.
     */
    public static final int NO_POINT_INDEX = -1;
    
    /**
     * Transient, so the type string is not serialized; the copy constructor carries it over.
     */
    protected transient String object = null; // shape type
    
    protected StrokeType strokeType = StrokeType.Pen;
	public static enum StrokeType {
		
		@SerializedName("pen")
		Pen,
		
		@SerializedName("pencil")
		Pencil,
		
		@SerializedName("brush")
		Brush,
	
		@SerializedName("highlighter")
		Highlighter,
		
		@SerializedName("calligraphyBrush")
		CalligraphyBrush,
		
		@SerializedName("corrector")
		Corrector,
	}
	
	protected StrokeStyle strokeStyle = StrokeStyle.Solid;
	public static enum StrokeStyle {
		
		@SerializedName("solid")
		Solid,
		
		@SerializedName("dotted")
		Dotted,
		
		@SerializedName("dashed")
		Dashed,
	}
	
    protected float strokeWidth = STROKE_WIDTH_DEFAULT;
    protected int strokeColor = Color.BLACK;
    protected transient boolean moveable = true; 
    protected transient boolean resizable = true;
    protected transient boolean rotatable = false;
    protected transient boolean selectable = true;
    protected transient boolean highlighted = false;
    
    /**
     * Both are set together by setDiagram; every method that calls display.shapeChanged needs
     * display to be set.
     */
    protected transient Diagram diagram = null;
    protected transient IDisplayService<?> display = null;
    /**
     * Only a flag: unlike setHighlighted, changing it does not redraw.
     */
    private transient boolean selected;
    protected UUID id;
    protected PointF center;
    protected float width;
    protected float height;
    /**
     * Stays null until a subclass update() fills it.
     */
    protected transient PointF[] snapPoints; // updated for each change of width or height
    /**
     * Created on the first addSnapped; null until then.
     */
    protected transient ArrayList<ShapeSnapped> snapped; // snapped shapes to this shape
    protected TextInfo textInfo;
    /**
     * Created on the first setTag.
     */
    private transient Hashtable<Integer, Object> tag;
    
    // work with frequently used paints without instantiation and memory loss!
    protected transient Paint paint;
    public Paint getPaint(){ return paint; }
        
    /**
     * Field initializers have already set the stroke fields, so setDefaults builds the paint from
     * the default style; the new shape sits at the origin with zero size.
     */
    public Shape() {
    	this.setDefaults();
    	this.id = UUID.randomUUID();
    	this.snapPoints = null;
    	this.center = new PointF();
    	this.width = 0;
    	this.height = 0;
    	this.textInfo = new TextInfo(this);
    }

    // copy of the source shape, id will change!
    public Shape(Shape sourceShape) {
    	// Only the diagram is copied, not display, so call setDiagram on the copy before any
    	// method that redraws.
    	diagram = sourceShape.diagram;
    	
    	this.id = UUID.randomUUID();
    	this.object = sourceShape.object;
    	// Copied only when the source has snap points; otherwise they stay null.
    	if (sourceShape.snapPoints != null)
    		this.snapPoints = ArrayUtils.createCopiedArray(sourceShape.snapPoints);
    	this.center = new PointF();
    	this.center.set(sourceShape.center);
    	this.width = sourceShape.width;
    	this.height = sourceShape.height;
    	this.strokeStyle = sourceShape.strokeStyle;
    	this.strokeType = sourceShape.strokeType;
    	this.strokeColor = sourceShape.strokeColor;
    	this.strokeWidth = sourceShape.strokeWidth;
    	// resizable and highlighted are not copied; they keep their initializer values true and
    	// false.
    	this.moveable = sourceShape.moveable;
    	this.rotatable = sourceShape.rotatable;
    	this.selectable = sourceShape.selectable;
    	TextInfo textInfo = sourceShape.getTextInfo();
    	// TextInfo goes through its own copy constructor, or stays null if the source has none.
    	this.textInfo = (textInfo != null) ? new TextInfo(textInfo) : null;
    	// The Android Paint copy constructor gives the copy its own paint, so later stroke setters
    	// on one shape do not restyle the other.
    	this.paint = new Paint(sourceShape.paint);
    }
    
    /**
     * called when the shape is removed from the diagram. 
     */
    public void onRemoved() {
    	// to be overwritten in special shapes
    }
    
    /**
     * Resets the behaviour flags and replaces the paint with a fresh one styled from the current
     * stroke fields.
     */
    public void setDefaults() {
    	setMoveable(true);
    	setRotatable(false);
    	setSelectable(true);
    	setResizable(true);
        paint = new Paint();
        Drawer.applyPaintStyle(this, paint);
    }

    /**
     * update() runs first so snap points match the new geometry; positionChanged with a zero
     * offset then notifies snapped shapes and redraws, and the last line redraws again, so the
     * display gets two shapeChanged calls.
     */
    public void changed() {
        update();
        positionChanged(0f, 0f);
        display.shapeChanged(this);
    }

    public UUID getId() {
        return this.id;
    }

    protected void setId(UUID newId) {
        this.id = newId;
    }
    
    /**
     * Returns "(null)" for a missing shape or id, so debug output can use it on any shape
     * reference.
     */
    public static String sid(Shape shape) {
    	if (shape == null || shape.id == null) 
    		return "(null)";
    	return ShortId.simpleHash(shape.id.toString(), 6);
    }
    
    // for debugging only
    public String toDebugString() {
    	return String.format("(%s id=%s)", object == null ? "(null)" : object, sid(this));
    }
    
    /**
     * diagram must be non-null, since its display service is read here.
     */
    public void setDiagram(Diagram diagram) {
        this.diagram = diagram;
        this.display = diagram.getDisplayService();
    }
    
    public Diagram getDiagram() {
        return this.diagram;
    }

    public interface PositionListener {
        public void positionChanged(Shape shape, float dx, float dy);
    }

    public interface SizeListener {
        public void sizeChanged(Shape shape, float sizeX, float sizeY);
    }
    
    /**
     * gets a generic tag for this shape
     * @param key the key (unique number) of the tag
     * @return the object associated with this tag key
     */
    public Object getTag(int key) {
    	// The table is created only by setTag; before any setTag there is no tag.
    	return this.tag == null ? null : this.tag.get(key);
    }
    
    /**
     * sets a generic tag for this shape
     * @param key the key (unique number) of the tag
     * @param object the object associated with this tag key
     */
    public void setTag(int key,Object object) {
    	// Hashtable accepts no null keys or values, so object must be non-null.
    	if (this.tag == null)
    		this.tag = new Hashtable<Integer,Object>(8);
    	this.tag.put(key,object);
    }
    
    /**
     * Strict comparisons exclude the edges: for center (10,10) and width 4, x must lie strictly
     * between 8 and 12; a zero width or height never matches.
     */
    public boolean inBoundingBox(float x, float y) {
        return (x > center.x - width/2 &&
                x < center.x + width/2 &&
                y > center.y - height/2 &&
                y < center.y + height/2);
    }
    
    public RectF getBoundingBox() {
        // A new RectF each call; for center (50,20), width 40, height 10 it is (30,15,70,25).
        RectF boundingBox = new RectF();
        float dx = width / 2;
        float dy = height / 2;
        boundingBox.set(center.x - dx, center.y - dy, center.x + dx, center.y + dy);
        return boundingBox;
    }

    public PointF[] getSnapPoints() {
        // Returns the internal array itself, or null before update() has filled it.
        return snapPoints;
    }
    
    public PointF getSnapPoint(int index) {
    	// Reads snapPoints.length, so snap points must exist; any index outside 0..length-1 gives
    	// null.
    	if (index < 0 || index >= this.snapPoints.length)
    		return null;
    	return snapPoints[index];
	}
    
    public boolean isSelected() {
	    return selected;
	}
	
	public void setSelected(boolean selected) {
	    this.selected = selected;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
		// Highlighting changes the drawing, so the display is asked to redraw at once.
		display.shapeChanged(this); // redraw
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public boolean isMoveable() {
		return moveable;
	}

	protected void setMoveable(boolean moveable) {
		this.moveable = moveable;
	}

	public boolean isSelectable() {
		return selectable;
	}

	protected void setResizable(boolean value) {
		this.resizable = value;
	}
	
	public boolean isResizable() {
		return resizable;
	}
	
	protected void setSelectable(boolean value) {
		this.selectable = value;
	}

	public boolean isRotatable() {
		return rotatable;
	}

	protected void setRotatable(boolean value) {
		this.rotatable = value;
	}

    public StrokeType getStrokeType() {
		return strokeType;
	}

	public void setStrokeType(StrokeType strokeType) {
		// Each stroke setter stores the value, restyles the shared paint from all stroke fields,
		// then redraws; the paint must exist, as setDefaults or the copy constructor guarantees.
		this.strokeType = strokeType;
		Drawer.applyPaintStyle(this, paint);
        display.shapeChanged(this);
	}

	public StrokeStyle getStrokeStyle() {
		return strokeStyle;
	}

	public void setStrokeStyle(StrokeStyle strokeStyle) {
		this.strokeStyle = strokeStyle;
		Drawer.applyPaintStyle(this, paint);
        display.shapeChanged(this);
	}

	public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        Drawer.applyPaintStyle(this, paint);
        display.shapeChanged(this);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        Drawer.applyPaintStyle(this, paint);
        display.shapeChanged(this);
    }
    
    public TextInfo getTextInfo() {
    	return this.textInfo;
    }
    
    /**
     * overwritten by shapes to update their internal values such as snap points. 
     */
    public void update() {
    	// Empty intentionally
    }

    /**
     * overwritten by shapes to update height and width
     */
    protected void setSize(float newWidth,float newHeight) {
    	// Empty intentionally
    }

    /**
     * notifies snapped shapes and the display about the new position
     */
    protected void moveTo(float x, float y) {
    	// x and y are handed on unchanged as the offsets given to snapped shapes; the center
    	// itself is not changed here.
    	this.positionChanged(x,y);
    }
    
    /**
     * determines whether the point is inside of a closed area.
     * @param point - the point to test.
     * @return true if the point is inside the shape. 
     */
	public boolean containsPoint(PointF point) { 
		// The base shape has no closed area, so no point is ever inside it.
		return false; 
	}
    
	/**
	 * Calculates the intersection of a line with the perimeter defined by the shape.
	 * @param point1 - the first point of the line.
	 * @param point2 - the second point of the line.
	 * @return the intersection point, or null.
	 */
    public PointF intersectionWithSegment(PointF point1, PointF point2) {
    	// null means the segment does not cross the perimeter.
    	return null;
    }
    
    /**
     * Each snapped shape receives this shape and the offset so it can follow; the display redraws
     * afterwards, even when nothing is snapped.
     */
    private void positionChanged(float dx, float dy) {
    	if (snapped != null) {
    		for(ShapeSnapped other : snapped) {
        		other.positionChanged(this, dx, dy);
        	}
    	}
    	display.shapeChanged(this);
    }

    public void addSnapped(ShapeSnapped shapeSnapped) {
        // The list is created on demand, and a shape equal to one already present is not added
        // twice.
        if (snapped == null)
        	snapped = new ArrayList<ShapeSnapped>();
        if (!snapped.contains(shapeSnapped)) 
        	snapped.add(shapeSnapped);
    }
    
    public void removeSnapped(ShapeSnapped shapeSnapped) {
        // Needs an earlier addSnapped, since the list is null until then.
        snapped.remove(shapeSnapped);
    }

    public PointF getCenter() {
        return center;
    }

    public void setCenter(PointF newCenter) {
        // Copies the coordinates into the existing PointF, so the reference from getCenter stays
        // valid and the caller's point is not kept; no update or redraw follows, so call changed()
        // afterwards.
        this.center.set(newCenter);
    }

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		// Snap points are not rebuilt here; call changed() after resizing.
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

}
