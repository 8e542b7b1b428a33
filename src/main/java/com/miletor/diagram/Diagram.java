package com.miletor.diagram;

import android.graphics.PointF;
import android.graphics.RectF;

import com.miletor.diagrafo.util.Geometry;
import com.miletor.diagrafo.util.Log;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Serialized with Gson; fields marked transient are never written or read back.
 */
public class Diagram {
	/**
	 * Snapshot file names are built from this id, so it must stay stable across save and load.
	 */
	@SerializedName("id") private UUID mId = UUID.randomUUID();
	@SerializedName("shapes") private ArrayList<Shape> mShapes = new ArrayList<Shape>();
	/**
	 * Transient, so a loaded diagram has no display service until setDisplayService is called;
	 * selection and z-order calls need it.
	 */
	private transient IDisplayService<?> mDisplayService = null;
	@SerializedName("name") private String mName;

	public Diagram(String name) {
		this.mName = name;
	}
	
	public void setDisplayService(IDisplayService<?> displayService) {
		// Rebuilds the display immediately, so the argument must not be null.
		this.mDisplayService = displayService;
		mDisplayService.reconstruct(this);
	}
	
	public IDisplayService<?> getDisplayService() {
		return this.mDisplayService;
	}
	
	public UUID getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		mName = name;
	}

	public List<Shape> getShapes() {
		return mShapes;
	}

	/**
	 * Shape from a list with given id 
	 * @param list to be searched in
	 * @param shapeId searched shape Id
	 * @return Shape when found, null in the other case
	 */
	public Shape find(List<Shape> list, UUID shapeId) {
		// A null id returns null without scanning the list.
		if (shapeId != null)
		{
			for (Shape shape : list) {
				if (shape.getId().equals(shapeId))
					return shape;
			}
		}
		return null;
	}
	
	/**
	 * Shape of this diagram with given id
	 * @param shapeId searched shape Id
	 * @return Shape when found, null in the other case
	 */
	public Shape find(UUID shapeId) {
		return find(mShapes, shapeId);
	}

	/**
	 * Find shapes which contains given point 
	 * @param point
	 * @return never null, list
	 */
	public List<Shape> find(PointF point) {
		List<Shape> result = new ArrayList<Shape>();
		for (Shape shape : mShapes) {
			if (shape.containsPoint(point)) 
				result.add(shape);
		}

		return result;
	}
	
	/**
	 * Find shapes which contains given point and can be used for snapping
	 * @param point
	 * @return never null, list
	 */
	private List<Shape> findForSnap(PointF point) {
		List<Shape> result = new ArrayList<Shape>();
		for (Shape shape : mShapes) {
			// Text boxes and ShapeSnapped shapes are never snap targets.
			if (shape instanceof TextBox || shape instanceof ShapeSnapped)
				continue;
			
			if (shape.containsPoint(point)) 
				result.add(shape);
		}

		return result;		
	}
	
    private List<Shape> sort(List<Shape> list) {
    	// A TextBox ranks after a shape of another class, and shapes of the same class compare
    	// equal.
    	Collections.sort(list, new Comparator<Shape>() {
			@Override
			public int compare(Shape lhs, Shape rhs) {
				if (lhs == null || rhs == null)
					return 0;
				
				Class<?> lhsClass = lhs.getClass();
				Class<?> rhsClass = rhs.getClass();
				
				if (rhsClass.equals(lhsClass))
					return 0;
				
				if (lhsClass.equals(TextBox.class))
					return 1;
				
				return -1;
			}
		});
    	
    	return list;
    }
	
	/**
	 * Find first shape which contains point, obey z-order 
	 * @param point
	 * @return first Shape or null if given point do not contains a Shape
	 */
	public Shape findFirst(PointF point) {
		List<Shape> list = sort(find(point));
		int i;

		Shape selected = getSelectedShape();
		// Repeated hits on the same spot walk through the stacked shapes. With hits [A, B, C] and
		// B selected, this returns C. With C selected, it wraps back to A.
		if (list != null && selected != null && list.contains(selected)) {
			for(i=0; !list.get(i).equals(selected); i++);

			if (i < list.size()-1)
				return list.get(i+1);
		}

		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Find first shape which contains point, is snappable and obey z-order 
	 * @param point
	 * @return first Shape or null if given point do not contains a Shape
	 */	
	public Shape findFirstForSnap(PointF point) {
		List<Shape> list = sort(findForSnap(point));
		int i;

		Shape selected = getSelectedShape();
		// Same cycling as findFirst, but only over snappable shapes.
		if (list != null && selected != null && list.contains(selected)) {
			for(i=0; !list.get(i).equals(selected); i++);

			if (i < list.size()-1)
				return list.get(i+1);
		}

		return list.size() > 0 ? list.get(0) : null;
	}
	
	/**
	 * Removes the shape itself and its own text boxes from the hits, so a shape never snaps to
	 * itself or to its labels.
	 */
	private Shape findFirstExcept(PointF point, Shape except) {
		List<Shape> list = findForSnap(point);

		ShapeConnector exceptConnector = except instanceof ShapeConnector ? (ShapeConnector)except : null;
		ShapeHandwritten exceptHandWritten = except instanceof ShapeHandwritten ? (ShapeHandwritten)except : null;
		Shape tmp;
		
		if ((tmp = find(list, except.getId())) != null)
			list.remove(tmp);

		if (exceptConnector != null) {
			if ((tmp = find(list, exceptConnector.getStartTextBoxId())) != null)
				list.remove(tmp);

			if ((tmp = find(list, exceptConnector.getCenterTextBoxId())) != null)
				list.remove(tmp);

			if ((tmp = find(list, exceptConnector.getEndTextBoxId())) != null)
				list.remove(tmp);
		}

		if (exceptHandWritten != null) {
			if ((tmp = find(list, exceptHandWritten.getStartTextBoxId())) != null)
				list.remove(tmp);

			if ((tmp = find(list, exceptHandWritten.getCenterTextBoxId())) != null)
				list.remove(tmp);

			if ((tmp = find(list, exceptHandWritten.getEndTextBoxId())) != null)
				list.remove(tmp);
		}

		return list.size() > 0 ? list.get(0) : null;
	}
	

	/**
	 * Reconstruct only taken object
	 * @param shape
	 * @return the given shape
	 */
	public Shape reconstruct(Shape shape) {
		// The diagram must be set before update and snapping, which look up other shapes through
		// it.
		shape.setDiagram(this);
		shape.update();

		if (shape instanceof ShapeConnector) {
			ShapeConnector connector = (ShapeConnector)shape;
			// Text box references are refreshed before snapping, because findFirstExcept excludes
			// those boxes by id.
			connector.updateTextBoxReferences();
			snapConnector(connector);
		}
		
		if (shape instanceof ShapeHandwritten) {
			ShapeHandwritten handwritten = (ShapeHandwritten)shape;
			handwritten.updateTextBoxReferences();
			snapHandwritten(handwritten);
		}

		return shape;
	}
	
	/**
	 * Snap start and end of connector to shapes
	 * @param connector
	 */
	private void snapConnector(ShapeConnector connector) {
		PointF[] line = connector.getSnapPoints();
		PointF start = line[0];
		PointF end = line[line.length-1];
		Shape shape = null;
		
		// try to snap to given shape
		shape = connector.getShapeFrom();
		if (shape == null)
			shape = find(connector.getShapeFromId());
		if (shape == null)
			shape = findFirstExcept(start, connector);
		connector.setShapeFrom(shape);

		shape = connector.getShapeTo();
		if (shape == null)
			shape = find(connector.getShapeToId());
		if (shape == null)
			shape = findFirstExcept(end, connector);
		connector.setShapeTo(shape);
		// Shape references are updated before snapPoints moves the end points.
		connector.updateShapeReferences();
		connector.snapPoints();
	}
	
	/**
	 * Snap start and end point of ShapeHandwritten
	 * @param shape
	 */
	private void snapHandwritten(ShapeHandwritten shape) {
		Shape snapped = null;
		boolean snappedHW;
	
		PointF[] others, line = shape.getSnapPoints();
		PointF start = line[0];
		PointF end = line[line.length-1];
		int index;
	
		// start point
		snapped = findForHandwritten(shape, start);
		if (snapped instanceof Shape) {
			snappedHW = snapped instanceof ShapeHandwritten;
			others = snapped.getSnapPoints();
			if (others != null) {
				index = snappedHW ? indexForHandwritten(start, others) : Geometry.getNearestPointIndex(start, others);
	
				if (index != Shape.NO_POINT_INDEX) {
					// start is an element of line, so this rewrites that entry in place.
					start.set(others[index]);
					snapped.addSnapped(shape);
					shape.setShapeFrom(snapped, index);
				}
			}
		}
	
		// end point
		snapped = findForHandwritten(shape, end);
		if (snapped instanceof Shape) {
			snappedHW = snapped instanceof ShapeHandwritten;
			others = snapped.getSnapPoints();
			index = snappedHW ? indexForHandwritten(end, others) : Geometry.getNearestPointIndex(end, others);
	
			if (index != Shape.NO_POINT_INDEX) {
				end.set(others[index]);
				snapped.addSnapped(shape);
				shape.setShapeTo(snapped, index);
			}
		}
	}

	/**
	 * Add shape to diagram
	 * @param shape
	 * @return the reconstructed shape
	 */
	public Shape add(Shape shape) {
		// Reconstruct runs before the shape is added, so the shape never snaps to itself through
		// mShapes.
		shape = reconstruct(shape);
		mShapes.add(shape);
		return shape;
	}
	
	/**
	 * Clone shape
	 */
	public Shape clone(Shape shape, PointF centroid) {
		Shape clone = null;
		
		// Only the listed types can be cloned; any other type, or null, logs and returns null.
		if (shape instanceof ShapeRectangle) 
			clone = new ShapeRectangle((ShapeRectangle)shape);
		else if (shape instanceof ShapeEllipse)
			clone = new ShapeEllipse((ShapeEllipse)shape);
		else if (shape instanceof ShapeParallelogram)
			clone = new ShapeParallelogram((ShapeParallelogram)shape);
		else if (shape instanceof ShapeRhomus)
			clone = new ShapeRhomus((ShapeRhomus)shape);
		else if (shape instanceof ShapeNote)
			clone = new ShapeNote((ShapeNote)shape);
		else if (shape instanceof ShapeEvent)
			clone = new ShapeEvent((ShapeEvent)shape);
		else if (shape instanceof ShapeActor)
			clone = new ShapeActor((ShapeActor)shape);
		else if (shape instanceof ShapeDatabase)
			clone = new ShapeDatabase((ShapeDatabase)shape);
		else {
			Log.d("Cannot clone shape " + (shape != null ? shape.getClass().getCanonicalName() : "(null)"));
			return null;
		}
		
        // The clone is centred on centroid rather than on the source position.
        clone.setCenter(centroid);
		return clone;
	}

	/**
	 * remove shape from diagram 
	 * @param shape
	 * @return true if success
	 */
	public boolean remove(Shape shape) {
		boolean ok;
		
		// onRemoved runs only when the shape was actually in the list.
		if (ok = mShapes.remove(shape))	
			shape.onRemoved();
	
		return ok;
	}

	/**
	 * remove all shapes from parent 
	 */
	public void removeAll() {
		// Shapes are dropped without calling onRemoved on them.
		mShapes.clear();
	}
	
	/**
	 * @param pt for search
	 * @param line filled with points
	 * @return index of the end point of line nearest to given point
	 */
	private int indexForHandwritten(PointF pt, PointF[] line) {
		// On a tie the last index wins. Distances 10 and 10 give count-1.
		int count = line.length;
		PointF ps = line[0];         // first dot
		PointF pe = line[count-1];   // last dot
		float dps = Geometry.distance(pt, ps);
		float dpe = Geometry.distance(pt, pe);
	
		return dps < dpe ? 0 : count-1; 
	}

	/**
	 * 
	 * @param forShape
	 * @param point defining search area, single dot
	 * @return shape to snap to, or null when none is near enough
	 */
	private Shape findForHandwritten(ShapeHandwritten forShape, PointF point) {
		// 1.priority
		Shape tmp = findFirstExcept(point, forShape);
		if (tmp instanceof ShapeHandwritten)
			return tmp;
	
		PointF[] line;
		UUID hwID = forShape.getId();
		UUID hwSID = forShape.getStartTextBoxId();
		UUID hwCID = forShape.getCenterTextBoxId();
		UUID hwEID = forShape.getEndTextBoxId();
		UUID sid;
		Shape nearest = null;
		float d;
		// Only points strictly closer than this count. A snap point 49.9 away is returned; one
		// exactly 50 away gives null.
		float MIN_DISTANCE = 50.0f;
		float nearestDistance = Float.MAX_VALUE;
	
		for (Shape shape : mShapes) {
			sid = shape.getId(); 
			// Skips the shape itself and its own text boxes.
			if (sid.equals(hwID) || sid.equals(hwSID) || sid.equals(hwCID) || sid.equals(hwEID))
				continue;
	
			if ((line = shape.getSnapPoints()) != null) {
				for (PointF point2 : line) {
					// using euclidean distance
					d = Geometry.distance(point, point2);
	
					if (d<nearestDistance) {
						nearestDistance = d;
						nearest = shape;
					}
				}
			}
		}
	
		if (nearestDistance<MIN_DISTANCE) {
			return nearest;
		}
	
		return null;
	}
	
	/**
	 * Selects given shape (clears all selections of other before)
	 */
	public void selectShape(Shape shape2select) {
		// Deselect all
		for (Shape shape : mShapes) 
			shape.setSelected(false);

		// Select desired shape 
		if (shape2select != null) {
			shape2select.setSelected(true);
		}
		
		// Requires a display service; it is also told when shape2select is null.
		mDisplayService.selectShape(shape2select);
	}
		
	/**
	 * 
	 * @return null or currently selected shape
	 */
	public Shape getSelectedShape() {
		for (Shape shape : mShapes) {
			if (shape.isSelected())
				return shape;
		}
		return null;
	}
	
	
	public PointF getCenter() {
		// An empty RectF is replaced by the first union, so with no shapes the centre is (0, 0).
		RectF bounds = new RectF(); 
		for(Shape shape : mShapes) {
			bounds.union(shape.getBoundingBox());
		}

		return new PointF(bounds.centerX(), bounds.centerY());
	}

	public void moveCenterTo(PointF position) {
		PointF delta, center = getCenter();
		delta = new PointF(position.x - center.x, position.y - center.y);

		for(Shape shape : mShapes) {
			// Every non-ShapeSnapped shape is moved before any ShapeSnapped shape.
			if (!(shape instanceof ShapeSnapped)) {
				PointF ct = new PointF();
				ct.set(shape.getCenter());
				ct.x += delta.x;
				ct.y += delta.y;
				shape.setCenter(ct);
			}
		}
		
		for(Shape shape : mShapes) {
			if (shape instanceof ShapeSnapped) {
				PointF ct = new PointF();
				ct.set(shape.getCenter());
				ct.x += delta.x;
				ct.y += delta.y;
				shape.setCenter(ct);
			}
		}
		
		// changed() runs only after every centre is set, so each notification sees the final
		// positions.
		for(Shape shape : mShapes) {
			shape.changed();
		}
	}
	
	/**
	 * Bring shape backward in z-order, not backward to back<br/> 
	 */
	public void backward(Shape shape) {
		mDisplayService.backward(shape);
	}
	
	/**
	 * Bring shape as far back as possible in z-order
	 */
	public void bringToBack(Shape shape) {
		mDisplayService.bringToBack(shape);
	}
	
	/**
	 * Bring the specified shape to the front of z-order
	 */
	public void bringToFront(Shape shape) {
		mDisplayService.bringToFront(shape);
	}	

	/**
	 * Bring shape forward in z-order, not front to front
	 */
	public void forward(Shape shape) {
		mDisplayService.forward(shape);
	}	
}
