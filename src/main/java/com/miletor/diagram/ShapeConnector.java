/*
 * Models a diagram connector whose ends can be attached to other shapes. Its geometry is a
 * polyline: three points for the L kinds, four for the Z and U kinds, or a Line. Static builders
 * turn a bounding rectangle into the starting points for each kind, and the constructor derives
 * the drag handles (snapPoints) from those points. Edits come in through changePoint, which moves
 * an end or a middle segment while keeping neighbouring segments horizontal or vertical and
 * shifting the text boxes; it then calls changed() to rebuild the handles and notify the display.
 * Each attachment is tracked as a shape reference, that shape's id and a snap-point index on it,
 * and snapPoints() and resnap pull the ends onto those shape points.
 */
package com.miletor.diagram;

import android.graphics.PointF;
import android.graphics.RectF;

import com.miletor.diagrafo.util.Geometry;
import com.google.gson.annotations.SerializedName;

/**
 * Extends ShapeSnapped and uses its points, snapPoints, the start, center and end text boxes,
 * center, display, diagram and the mShapeFrom/mShapeTo attachment fields.
 */
public class ShapeConnector extends ShapeSnapped {

  /**
   * Selects the point layout that every edit method assumes; Gson serializes it under the key
   * type, and updateSnapPoints leaves snapPoints untouched for Undefined.
   */
  @SerializedName("type")
  private ConnectorType type;

  /**
   * End decorations are only stored here; each setter notifies the display when one is set.
   */
  @SerializedName("startLineEnding")
  private LineEnding mStartLineEnding;

  @SerializedName("endLineEnding")
  private LineEnding mEndLineEnding;

  /**
   * LA to LD are three-point elbows, and ZA to ZD and UA to UD are four-point paths, each built by
   * the matching static getter; Line is edited as a two-point segment and has no rectangle
   * builder.
   */
  public enum ConnectorType {
    Undefined,
    LA, LB, LC, LD,
    ZA, ZB, ZC, ZD,
    UA, UB, UC, UD,
    Line
  }

  public enum LineEnding {
    None,
    Arrow,
    Triangle,
    Diamond,
    Circle,
    Fork,
    Cross
  }

  /**
   * type is assigned first because updateSnapPoints branches on it; both ends start with no
   * decoration, and changed() at the end rebuilds the handles and notifies a display if one is
   * already set.
   */
  public ShapeConnector(Diagram diagram, ConnectorType type, PointF[] points) {
    super(diagram, points);
    this.type = type;
    setDefaults();
    setStartLineEnding(LineEnding.None);
    setEndLineEnding(LineEnding.None);
    updateSnapPoints();
    changed();
  }

  /**
   * setShapeFrom and setShapeTo re-record the ids and compute a snap index only while that index
   * is still NO_POINT_INDEX; unlike the main constructor, this one does not call changed().
   */
  public ShapeConnector(ShapeConnector shape) {
    super(shape);
    this.type = shape.getType();
    setShapeFrom(shape.getShapeFrom());
    setShapeTo(shape.getShapeTo());
    setStartLineEnding(shape.getStartLineEnding());
    setEndLineEnding(shape.getEndLineEnding());
    updateSnapPoints();
  }

  public ConnectorType getType() {
    return type;
  }

  public void setType(ConnectorType type) {
    this.type = type;
  }

  /**
   * Returns the live array, not a copy, so writes through it, as in editingPointChanged, change
   * the connector directly.
   */
  public PointF[] getPoints() {
    return points;
  }

  /**
   * Rebuilds the drag handles from the current points: L kinds and Line get their two ends, while
   * Z and U kinds also get a handle on the inner segment, whose fixed coordinate comes from
   * points[1] and whose other coordinate comes from the shape center. Example: getZA over
   * (0,0)-(100,50) gives an inner segment at y=25 from x=100 to x=0, so with center (50,25) the
   * middle handle is (50,25). These handle indices are what changePoint's ptnum means.
   */
  private void updateSnapPoints() {
    PointF[] points = getPoints();

    if(type == ConnectorType.LA) {
      snapPoints =
          new PointF[]{
              new PointF(points[0].x, points[0].y),
              new PointF(points[points.length - 1].x, points[points.length - 1].y) };
    } else if(type == ConnectorType.LB) {
      snapPoints = new PointF[] {
          new PointF(points[0].x, points[0].y),
          new PointF(points[points.length - 1].x, points[points.length - 1].y) };
    } else if(type == ConnectorType.LC) {
      snapPoints = new PointF[] {
          new PointF(points[0].x, points[0].y),
          new PointF(points[points.length - 1].x, points[points.length - 1].y) };
    } else if(type == ConnectorType.LD) {
      snapPoints = new PointF[] {
          new PointF(points[0].x, points[0].y),
          new PointF(points[points.length - 1].x, points[points.length - 1].y) };

    } else if(type == ConnectorType.ZA) {
      snapPoints = new PointF[] {
          new PointF(points[0].x, points[0].y),
          new PointF(getCenter().x, points[1].y),
          new PointF(points[3].x, points[3].y) };
    } else if(type == ConnectorType.ZB) {
      snapPoints = new PointF[] {
          new PointF(points[0].x, points[0].y),
          new PointF(getCenter().x, points[1].y),
          new PointF(points[3].x, points[3].y) };
    } else if(type == ConnectorType.ZC) {
      // ZC and ZD have a vertical inner segment, so the handle keeps that segment's x and takes
      // its y from the center.
      snapPoints = new PointF[] {
          new PointF(points[0].x, points[0].y),
          new PointF(points[1].x, getCenter().y),
          new PointF(points[3].x, points[3].y) };
    } else if(type == ConnectorType.ZD) {
      snapPoints = new PointF[] {
          new PointF(points[0].x, points[0].y),
          new PointF(points[1].x, getCenter().y),
          new PointF(points[3].x, points[3].y) };

    } else if(type == ConnectorType.UA) {
      snapPoints = new PointF[] {
          new PointF(points[0].x, points[0].y),
          new PointF(getCenter().x, points[1].y),
          new PointF(points[3].x, points[3].y) };
    } else if(type == ConnectorType.UB) {
      // UB and UD also have a vertical inner segment (on the right or left side), while UA and UC
      // have a horizontal one.
      snapPoints = new PointF[] {
          new PointF(points[0].x, points[0].y),
          new PointF(points[1].x, getCenter().y),
          new PointF(points[3].x, points[3].y) };
    } else if(type == ConnectorType.UC) {
      snapPoints = new PointF[] {
          new PointF(points[0].x, points[0].y),
          new PointF(getCenter().x, points[1].y),
          new PointF(points[3].x, points[3].y) };
    } else if(type == ConnectorType.UD) {
      snapPoints = new PointF[] {
          new PointF(points[0].x, points[0].y),
          new PointF(points[1].x, getCenter().y),
          new PointF(points[3].x, points[3].y) };

    } else if(type == ConnectorType.Line) {
      snapPoints = new PointF[] {
          new PointF(points[0].x, points[0].y),
          new PointF(points[points.length - 1].x, points[points.length - 1].y) };
    }
  }

  /**
   * The base update runs first, so updateSnapPoints reads whatever center and points it leaves.
   */
  @Override
  public void update() {
    super.update();
    updateSnapPoints();
  }

  /**
   * Shifts every point by the offset from the old center to centerDest before the base class
   * updates center, since the offset needs the old value; snapPoints() then pulls any attached end
   * back onto its shape. Example: moving the center from (50,25) to (60,30) adds (10,5) to each
   * point.
   */
  @Override
  public void setCenter(PointF centerDest) {
    PointF diff = new PointF(centerDest.x - center.x, centerDest.y - center.y);
    for(PointF point : points) {
      point.x += diff.x;
      point.y += diff.y;
    }
    super.setCenter(centerDest);
    snapPoints();
  }

  /**
   * changePoint ends with this call, so each edit rebuilds the handles and reaches an attached
   * display.
   */
  @Override
  public void changed() {
    update();
    if(display != null) display.shapeChanged(this);
  }

  /**
   * ptnum indexes snapPoints, not points: 0 is the start, the last handle is the end, and 1 on Z
   * and U kinds is the middle segment. Each branch moves the dragged point, copies one coordinate
   * to its neighbour so the adjoining segment stays horizontal or vertical, and shifts the text
   * box tied to that part by the same delta.
   */
  public void changePoint(int ptnum, float x, float y) {
    // For L kinds any ptnum other than 0 moves the end point points[2]; points[1] is the corner,
    // which shares its y with the start and its x with the end.
    if(type == ConnectorType.LA || type == ConnectorType.LB ||
       type == ConnectorType.LC || type == ConnectorType.LD ) {
      if(ptnum == 0) {
        // Example: LA with points (100,0),(0,0),(0,50) and the start dragged to (110,10) gives a
        // delta of (10,10); the start becomes (110,10) and the corner becomes (0,10).
        float ax = x - points[0].x;
        float ay = y - points[0].y;
        startTextBox.setCenter(new PointF(startTextBox.getCenter().x + ax, startTextBox.getCenter().y + ay));
        // The center box follows only the axis the corner moves on, which is y when the start
        // moves.
        centerTextBox.setCenter(new PointF(centerTextBox.getCenter().x, centerTextBox.getCenter().y + ay));
        points[0].x = x;
        points[0].y = y;
        points[1].y = y;
      }
      else {
        float ax = x - points[2].x;
        float ay = y - points[2].y;
        endTextBox.setCenter(new PointF(endTextBox.getCenter().x + ax, endTextBox.getCenter().y + ay));
        // When the end moves, the corner changes only in x, so the center box shifts only in x.
        centerTextBox.setCenter(new PointF(centerTextBox.getCenter().x + ax, centerTextBox.getCenter().y));
        points[2].x = x;
        points[2].y = y;
        points[1].x = x;
      }
    }
    else if(type == ConnectorType.ZA || type == ConnectorType.ZB) {
      if(ptnum == 0) {
        float ax = x - points[0].x;
        float ay = y - points[0].y;
        startTextBox.setCenter(new PointF(startTextBox.getCenter().x + ax, startTextBox.getCenter().y + ay));
        points[0].x = x;
        points[0].y = y;
        points[1].x = x;
      }
      else if(ptnum == 2) {
        float ax = x - points[3].x;
        float ay = y - points[3].y;
        endTextBox.setCenter(new PointF(endTextBox.getCenter().x + ax, endTextBox.getCenter().y + ay));
        points[3].x = x;
        points[3].y = y;
        points[2].x = x;
      }
      else if(ptnum == 1) {
        // points[1] and points[2] share the same y, so the delta can be taken from either one.
        float ay = y - points[2].y;
        centerTextBox.setCenter(new PointF(centerTextBox.getCenter().x, centerTextBox.getCenter().y + ay));
        points[1].y = y;
        points[2].y = y;
      }
    }
    else if(type == ConnectorType.ZC || type == ConnectorType.ZD) {
      if(ptnum == 0) {
        float ax = x - points[0].x;
        float ay = y - points[0].y;
        startTextBox.setCenter(new PointF(startTextBox.getCenter().x + ax, startTextBox.getCenter().y + ay));
        points[0].x = x;
        points[0].y = y;
        points[1].y = y;
      }
      else if(ptnum == 2) {
        float ax = x - points[3].x;
        float ay = y - points[3].y;
        endTextBox.setCenter(new PointF(endTextBox.getCenter().x + ax, endTextBox.getCenter().y + ay));
        points[3].x = x;
        points[3].y = y;
        points[2].y = y;
      }
      else if(ptnum == 1) {
        float ax = x - points[2].x;
        centerTextBox.setCenter(new PointF(centerTextBox.getCenter().x + ax, centerTextBox.getCenter().y));
        points[1].x = x;
        points[2].x = x;
      }
    }
    else if(type == ConnectorType.UA || type == ConnectorType.UC) {
      if(ptnum == 0) {
        float ax = x - points[0].x;
        float ay = y - points[0].y;
        startTextBox.setCenter(new PointF(startTextBox.getCenter().x + ax, startTextBox.getCenter().y + ay));
        points[0].x = x;
        points[0].y = y;
        points[1].x = x;
      }
      else if(ptnum == 2) {
        float ax = x - points[3].x;
        float ay = y - points[3].y;
        endTextBox.setCenter(new PointF(endTextBox.getCenter().x + ax, endTextBox.getCenter().y + ay));
        points[3].x = x;
        points[3].y = y;
        points[2].x = x;
      }
      else if(ptnum == 1) {
        float ay = y - points[2].y;
        centerTextBox.setCenter(new PointF(centerTextBox.getCenter().x, centerTextBox.getCenter().y + ay));
        points[1].y = y;
        points[2].y = y;
      }
    }
    else if(type == ConnectorType.UB || type == ConnectorType.UD) {
      if(ptnum == 0) {
        float ax = x - points[0].x;
        float ay = y - points[0].y;
        startTextBox.setCenter(new PointF(startTextBox.getCenter().x + ax, startTextBox.getCenter().y + ay));
        points[0].x = x;
        points[0].y = y;
        points[1].y = y;
      }
      else if(ptnum == 2) {
        float ax = x - points[3].x;
        float ay = y - points[3].y;
        endTextBox.setCenter(new PointF(endTextBox.getCenter().x + ax, endTextBox.getCenter().y + ay));
        points[3].x = x;
        points[3].y = y;
        points[2].y = y;
      }
      else if(ptnum == 1) {
        float ax = x - points[2].x;
        centerTextBox.setCenter(new PointF(centerTextBox.getCenter().x + ax, centerTextBox.getCenter().y));
        points[1].x = x;
        points[2].x = x;
      }
    }
    else if(type == ConnectorType.Line) {
      if(ptnum == 0) {
        float ax = x - points[0].x;
        float ay = y - points[0].y;
        if(startTextBox != null) startTextBox.setCenter(new PointF(startTextBox.getCenter().x + ax, startTextBox.getCenter().y + ay));
        if(centerTextBox != null) centerTextBox.setCenter(new PointF(centerTextBox.getCenter().x + ax, centerTextBox.getCenter().y + ay));
        points[0].x = x;
        points[0].y = y;
      }
      else if(ptnum == 1) {
        float ax = x - points[1].x;
        float ay = y - points[1].y;
        if(endTextBox != null) endTextBox.setCenter(new PointF(endTextBox.getCenter().x + ax, endTextBox.getCenter().y + ay));
        if(centerTextBox != null) centerTextBox.setCenter(new PointF(centerTextBox.getCenter().x + ax, centerTextBox.getCenter().y + ay));
        points[1].x = x;
        points[1].y = y;
      }
    }
    changed();
  }

  /**
   * Attaches one end. If no shape is recorded there, the diagram is asked for the first shape that
   * can take the end's current point, and with none the method returns unchanged. Otherwise it
   * records the id and the nearest snap point of that shape, registers the connector with the
   * shape and moves the end there through changePoint.
   */
  public void resnap(boolean start) {
    if(start) {
      if (mShapeFrom == null) {
        mShapeFrom = diagram.findFirstForSnap(points[0]);
      }
      if (mShapeFrom == null) return;
      mShapeFromId = mShapeFrom.getId();
      mShapeFromSnapPointIndex = Geometry.getNearestPointIndex(points[0], mShapeFrom.getSnapPoints());
      mShapeFrom.addSnapped(this);
      changePoint(0, mShapeFrom.getSnapPoints()[mShapeFromSnapPointIndex].x, mShapeFrom.getSnapPoints()[mShapeFromSnapPointIndex].y);
    } else {
      if (mShapeTo == null) {
        mShapeTo = diagram.findFirstForSnap(points[points.length - 1]);
      }
      if (mShapeTo == null) return;
      mShapeToId = mShapeTo.getId();
      mShapeToSnapPointIndex = Geometry.getNearestPointIndex(points[points.length - 1], mShapeTo.getSnapPoints());
      mShapeTo.addSnapped(this);
      // The end handle index is snapPoints.length - 1: it is 1 for L kinds and Line, which
      // changePoint treats as the end, and 2 for Z and U kinds.
      changePoint(snapPoints.length - 1, mShapeTo.getSnapPoints()[mShapeToSnapPointIndex].x, mShapeTo.getSnapPoints()[mShapeToSnapPointIndex].y);
    }
    changed();
  }

  /**
   * Connectors cannot be moved, rotated or selected on their own, but they can be resized.
   */
  @Override
  public void setDefaults() {
    super.setDefaults();
    setMoveable(false);
    setResizable(true);
    setRotatable(false);
    setSelectable(false);
  }

  /**
   * Tests a segment of line against the attached shape: the first segment (points 0 to 1) for the
   * source end, or the last segment for the target end. Returns the index of the shape's snap
   * point nearest the crossing, or NO_POINT_INDEX when no shape is attached or the segment does
   * not cross it.
   */
  private int intersection(PointF[] line, boolean src) {
    Shape shape = src ? mShapeFrom : mShapeTo;
    if(shape == null) return NO_POINT_INDEX;
    PointF ip = shape.intersectionWithSegment(
        line[src ? 0 : line.length - 2],
        line[src ? 1 : line.length - 1]
    );
    return ip == null ? NO_POINT_INDEX : Geometry.getNearestPointIndex(ip, shape.getSnapPoints());
  }

  /**
   * Only fills an unset index, so an index already chosen by resnap or endingPointChanged is kept;
   * the connector registers with the shape only when a crossing is found.
   */
  private void calcFromSnapPointIndex() {
    if(mShapeFromSnapPointIndex == NO_POINT_INDEX) {
      mShapeFromSnapPointIndex = intersection(points, true);
      if(mShapeFromSnapPointIndex != NO_POINT_INDEX) mShapeFrom.addSnapped(this);
    }
  }

  /**
   * Applies the same rule to the target end, using the last segment.
   */
  private void calcToSnapPointIndex() {
    if(mShapeToSnapPointIndex == NO_POINT_INDEX) {
      mShapeToSnapPointIndex = intersection(points, false);
      if(mShapeToSnapPointIndex != NO_POINT_INDEX) mShapeTo.addSnapped(this);
    }
  }

  /**
   * Indices are resolved first, and then each attached end is pulled onto its snap point.
   */
  @Override
  public void snapPoints() {
    calcFromSnapPointIndex();
    calcToSnapPointIndex();
    if(mShapeFromSnapPointIndex != NO_POINT_INDEX && mShapeFrom != null) {
      PointF snap = mShapeFrom.getSnapPoint(mShapeFromSnapPointIndex);
      // Interior points are realigned before changePoint moves the end, because the match uses the
      // end's old coordinates. Example: for LA with points (100,0),(0,0),(0,50) and a start snap
      // point of (120,10), the corner's y of 0 equals the start's y, so it becomes 10, while its x
      // of 0 differs from 100 and stays.
      moveAllPointAlignedTo(points[0], snap);
      if(snap != null) changePoint(0, snap.x, snap.y);
    }
    if(mShapeToSnapPointIndex != NO_POINT_INDEX && mShapeTo != null) {
      PointF snap = mShapeTo.getSnapPoint(mShapeToSnapPointIndex);
      moveAllPointAlignedTo(points[points.length - 1], snap);
      // snapPoints.length - 1 selects the end handle, as it does in resnap.
      if(snapPoints != null && snap != null) changePoint(snapPoints.length - 1, snap.x, snap.y);
    }
  }

  /**
   * Touches only interior points, indices 1 to length-2; any coordinate that exactly equals the
   * old end coordinate takes the new value, so segments that met the end stay horizontal or
   * vertical. The identity check skips the end object itself.
   */
  private void moveAllPointAlignedTo(PointF snapPoint, PointF newPosition) {
    if(newPosition == null) return;
    int len = points.length;
    for(int i=1; i<len-1; i++) {
      PointF p = points[i];
      if(p != snapPoint) {
        if(p.x == snapPoint.x) p.x = newPosition.x;
        if(p.y == snapPoint.y) p.y = newPosition.y;
      }
    }
  }

  /**
   * Moves points[1] and points[2] to the centroid of _points: x changes only when allowHorz is set
   * and y only when allowVert is set, so with both false nothing changes. For L kinds index 2 is
   * the end point. The points are edited in place and no change notification is sent.
   */
  public void editingPointChanged(PointF[] _points, boolean allowVert, boolean allowHorz) {
    PointF centroid = Geometry.centroid(_points);
    PointF np;

    for(int i=1; i<=2; i++) {
      np = getPoints()[i];
      float x = np.x;
      float y = np.y;
      if (allowHorz)
        x = centroid.x;
      if (allowVert)
        y = centroid.y;
      np.set(x, y);
    }
  }

  /**
   * initial means the start end changes, last the end. An attached end only picks the nearest
   * snap point again; a free end moves to center. snapPoints() then moves the geometry.
   */
  public void endingPointChanged(PointF center, boolean initial, boolean last) {
    if(initial) {
      if (mShapeFrom != null) {
        mShapeFromSnapPointIndex = Geometry.getNearestPointIndex(center, mShapeFrom.getSnapPoints());
      } else
        points[0].set(center);
    }
    if(last) {
      if (mShapeTo != null) {
        mShapeToSnapPointIndex = Geometry.getNearestPointIndex(center, mShapeTo.getSnapPoints());
      } else
        points[points.length - 1].set(center);
    }
    // With neither flag set, no snapping runs.
    if(initial || last) snapPoints();
  }

  /**
   * Keeps the id next to the reference so updateShapeReferences can find the shape again in the
   * diagram.
   */
  public void setShapeFrom(Shape shape) {
    mShapeFromId = shape != null ? shape.getId() : null;
    mShapeFrom = shape;
    // calcFromSnapPointIndex keeps an index that is already set, so after switching to another
    // shape the earlier index still applies; passing null clears the id and the reference.
    calcFromSnapPointIndex();
  }

  /**
   * Does the same as setShapeFrom, for the target end.
   */
  public void setShapeTo(Shape shape) {
    mShapeToId = shape != null ? shape.getId() : null;
    mShapeTo = shape;
    calcToSnapPointIndex();
  }

  /**
   * Rebinds both ends from their stored ids and registers this connector again with each shape
   * that is found; if find yields null, the reference becomes null and nothing is registered.
   */
  public void updateShapeReferences() {
    if(mShapeFromId != null) {
      mShapeFrom = diagram.find(mShapeFromId);
      if (mShapeFrom != null) mShapeFrom.addSnapped(this);
    }
    if(mShapeToId != null) {
      mShapeTo = diagram.find(mShapeToId);
      if (mShapeTo != null) mShapeTo.addSnapped(this);
    }
  }

  public LineEnding getStartLineEnding() {
    return mStartLineEnding;
  }

  /**
   * The notification is skipped while no display is set, as it is in the setter for the end
   * decoration.
   */
  public void setStartLineEnding(LineEnding lineEnding) {
    mStartLineEnding = lineEnding;
    if (display != null) display.shapeChanged(this);
  }

  public LineEnding getEndLineEnding() {
    return mEndLineEnding;
  }

  public void setEndLineEnding(LineEnding lineEnding) {
    mEndLineEnding = lineEnding;
    if (display != null) display.shapeChanged(this);
  }

  /**
   * Each builder returns new points in the order start, corners, end. Example for (0,0)-(100,50):
   * getLA gives (100,0),(0,0),(0,50), which runs along the top edge and then down the left edge.
   */
  public static PointF[] getLA(RectF rect) {
    return new PointF[]{
        new PointF(rect.right, rect.top), new PointF(rect.left, rect.top), new PointF(rect.left, rect.bottom)
    };
  }

  public static PointF[] getLB(RectF rect) {
    return new PointF[]{
        new PointF(rect.left, rect.top), new PointF(rect.right, rect.top), new PointF(rect.right, rect.bottom)
    };
  }

  public static PointF[] getLC(RectF rect) {
    return new PointF[]{
        new PointF(rect.right, rect.bottom), new PointF(rect.left, rect.bottom), new PointF(rect.left, rect.top)
    };
  }

  public static PointF[] getLD(RectF rect) {
    return new PointF[]{
        new PointF(rect.left, rect.bottom), new PointF(rect.right, rect.bottom), new PointF(rect.right, rect.top)
    };
  }


  public static PointF[] getZA(RectF rect) {
    // centerY is the vertical middle of rect: with top 0 and height 50 it is 25, so getZA yields
    // (100,0),(100,25),(0,25),(0,50).
    float centerY = rect.top + rect.height() / 2;
    return new PointF[]{
        new PointF(rect.right, rect.top),
        new PointF(rect.right, centerY),
        new PointF(rect.left, centerY),
        new PointF(rect.left, rect.bottom)
    };
  }

  public static PointF[] getZB(RectF rect) {
    float centerY = rect.top + rect.height() / 2;
    return new PointF[]{
        new PointF(rect.left, rect.top),
        new PointF(rect.left, centerY),
        new PointF(rect.right, centerY),
        new PointF(rect.right, rect.bottom)
    };
  }

  public static PointF[] getZC(RectF rect) {
    // centerX is the horizontal middle: with left 0 and width 100 it is 50, so getZC yields
    // (0,0),(50,0),(50,50),(100,50).
    float centerX = rect.left + rect.width() / 2;
    return new PointF[]{
        new PointF(rect.left, rect.top),
        new PointF(centerX, rect.top),
        new PointF(centerX, rect.bottom),
        new PointF(rect.right, rect.bottom)
    };
  }

  public static PointF[] getZD(RectF rect) {
    float centerX = rect.left + rect.width() / 2;
    return new PointF[]{
        new PointF(rect.right, rect.top),
        new PointF(centerX, rect.top),
        new PointF(centerX, rect.bottom),
        new PointF(rect.left, rect.bottom)
    };
  }

  /**
   * U kinds trace three sides of rect; getUA runs up the left side, across the top and down the
   * right side.
   */
  public static PointF[] getUA(RectF rect) {
    return new PointF[]{
        new PointF(rect.left, rect.bottom),
        new PointF(rect.left, rect.top),
        new PointF(rect.right, rect.top),
        new PointF(rect.right, rect.bottom)
    };
  }

  public static PointF[] getUB(RectF rect) {
    return new PointF[]{
        new PointF(rect.left, rect.top),
        new PointF(rect.right, rect.top),
        new PointF(rect.right, rect.bottom),
        new PointF(rect.left, rect.bottom)
    };
  }

  public static PointF[] getUC(RectF rect) {
    return new PointF[]{
        new PointF(rect.left, rect.top),
        new PointF(rect.left, rect.bottom),
        new PointF(rect.right, rect.bottom),
        new PointF(rect.right, rect.top)
    };
  }

  public static PointF[] getUD(RectF rect) {
    return new PointF[]{
        new PointF(rect.right, rect.top),
        new PointF(rect.left, rect.top),
        new PointF(rect.left, rect.bottom),
        new PointF(rect.right, rect.bottom)
    };
  }

  /**
   * Only the twelve L, Z and U kinds have a builder, so Line, Undefined or null yield null.
   */
  public static PointF[] getPointsForConnector(ConnectorType connectorType, RectF rct) {
    return
        connectorType == ConnectorType.LA ? getLA(rct) :
            connectorType == ConnectorType.LB ? getLB(rct) :
                connectorType == ConnectorType.LC ? getLC(rct) :
                    connectorType == ConnectorType.LD ? getLD(rct) :
                        connectorType == ConnectorType.ZA ? getZA(rct) :
                            connectorType == ConnectorType.ZB ? getZB(rct) :
                                connectorType == ConnectorType.ZC ? getZC(rct) :
                                    connectorType == ConnectorType.ZD ? getZD(rct) :
                                        connectorType == ConnectorType.UA ? getUA(rct) :
                                            connectorType == ConnectorType.UB ? getUB(rct) :
                                                connectorType == ConnectorType.UC ? getUC(rct) :
                                                    connectorType == ConnectorType.UD ? getUD(rct) : null;
  }

  /**
   * Maps the dotted kind names to enum values; any other string yields null, and type must not be
   * null because equals is called on it.
   */
  public static ConnectorType getConnectorType(String type) {
    return
        type.equals("connector.l.a") ? ConnectorType.LA :
            type.equals("connector.l.b") ? ConnectorType.LB :
                type.equals("connector.l.c") ? ConnectorType.LC :
                    type.equals("connector.l.d") ? ConnectorType.LD :
                        type.equals("connector.z.a") ? ConnectorType.ZA :
                            type.equals("connector.z.b") ? ConnectorType.ZB :
                                type.equals("connector.z.c") ? ConnectorType.ZC :
                                    type.equals("connector.z.d") ? ConnectorType.ZD :
                                        type.equals("connector.u.a") ? ConnectorType.UA :
                                            type.equals("connector.u.b") ? ConnectorType.UB :
                                                type.equals("connector.u.c") ? ConnectorType.UC :
                                                    type.equals("connector.u.d") ? ConnectorType.UD : null;
  }
}
