/*
 * Turns a recogniser's label, the raw pen strokes and their bounding box into a diagram Shape.
 * convert picks a branch on the exact label: most box shapes are built from candidateBB alone,
 * "handwritten" simplifies the first stroke, "line" keeps only that stroke's two ends, and any
 * label starting with "connector" gets points derived from candidateBB. A label matching no branch
 * gives null.
 */
package com.miletor.diagram;

import android.graphics.PointF;
import android.graphics.RectF;

import com.miletor.diagrafo.util.ArrayUtils;
import com.miletor.diagrafo.util.DouglasPeuckerReduction;
import com.miletor.diagrafo.util.Geometry;

import java.util.ArrayList;

public class ShapeConvertor {

    /**
     * detectedShape must not be null, and matching is exact and case-sensitive. The stroke-based
     * branches read only strokes.get(0), so strokes must hold at least one stroke for them.
     */
    public static Shape convert(Diagram diagram, String detectedShape, ArrayList<PointF[]> strokes, RectF candidateBB) {

        Shape createdShape = null;
        if (detectedShape.equals("handwritten")) {
            createdShape = convertToHandwritten(diagram, strokes);
        } else if (detectedShape.equals("rectangle")) {
                createdShape = new ShapeRectangle(candidateBB);
        } else if (detectedShape.equals("rhombus")) {
                createdShape = new ShapeRhomus(candidateBB);
        } else if (detectedShape.equals("parallelogram")) {
                createdShape = new ShapeParallelogram(candidateBB);
        } else if (detectedShape.equals("ellipse")) {
            createdShape = new ShapeEllipse(candidateBB);
        } else if (detectedShape.equals("database")) {
            createdShape = new ShapeDatabase(candidateBB);
        } else if (detectedShape.equals("event")) {
            createdShape = new ShapeEvent(candidateBB);
        } else if (detectedShape.equals("note")) {
            createdShape = new ShapeNote(candidateBB);
        } else if (detectedShape.equals("actor")) {
            createdShape = new ShapeActor(candidateBB);
        } else if (detectedShape.equals("line")) { // got new shape - connector
            createdShape = convertToLineConnector(diagram, strokes.get(0));
        } else if (detectedShape.startsWith("connector")) { // got new shape - connector
            createdShape = convertToConnector(diagram, detectedShape, strokes.get(0), candidateBB);
        }
        return createdShape;
    }

    private static Shape convertToHandwritten(Diagram diagram, ArrayList<PointF[]> strokes) {
        // handwritten:
        PointF points [] = strokes.get(0);
        // Douglas-Peucker simplification with tolerance 10 keeps the stroke's overall path while
        // dropping points that deviate less than that from the simplified line.
        points = DouglasPeuckerReduction.douglasPeuckerReduction(points, 10);
        PointF startPoint = points[0];
        PointF endPoint = points[points.length - 1];
        // When the stroke ends within 50 units of where it began, the start point is appended so
        // the outline closes on itself.
        if(Geometry.distance(startPoint, endPoint) < 50 ) {  // make closed polygon <-> snapping probable
            points = ArrayUtils.add(points, startPoint);
        }
        return new ShapeHandwritten(diagram, points);
    }

    private static Shape convertToConnector(Diagram diagram, String detectedShape, PointF[] points, RectF candidateBB) {
        ShapeConnector.ConnectorType connectorType = ShapeConnector.getConnectorType(detectedShape);
        // The stroke's own points are discarded here; the connector's points come only from its
        // type and candidateBB.
        points = ShapeConnector.getPointsForConnector(connectorType, candidateBB);
        return new ShapeConnector(diagram, connectorType, points);
    }

    private static Shape convertToLineConnector(Diagram diagram, PointF[] points) {
        int numberOfPoints = points.length;
        PointF startPoint = points[0];
        PointF endPoint = points[numberOfPoints -1];
        // A fresh two-element array replaces the local reference, so the caller's stroke array is
        // untouched, though both ends are the same PointF objects it holds.
        points = new PointF[2];
        points[0] = startPoint;
        points[1] = endPoint;
        return new ShapeConnector(diagram, ShapeConnector.ConnectorType.Line, points);
    }
}
