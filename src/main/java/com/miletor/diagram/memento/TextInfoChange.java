/*
 * Undo step for an edit to a shape's text settings, held as whole TextInfo snapshots. The
 * constructor copies the text as it is before the edit. The first undo copies the edited text into
 * redoTextInfo before restoring, so redo depends on an undo having run. The type picks the shape's
 * own text or a connector's start or end text, and both directions notify the diagram's display
 * service.
 */
package com.miletor.diagram.memento;

import com.miletor.diagrafo.memento.Command;
import com.miletor.diagram.Diagram;
import com.miletor.diagram.Shape;
import com.miletor.diagram.ShapeConnector;
import com.miletor.diagram.TextInfo;

public class TextInfoChange implements Command
{
	/**
	 * Selects which text is tracked: UNDEFINED is the shape's main text, while START and END are
	 * the connector's start and end text; any other value throws.
	 */
	public static final int UNDEFINED = 0x0;
	public static final int START = 0x100;
	public static final int END = 0x200;

	private int textInfoType;

	final private Diagram diagram;
	final private Shape shape;
	private TextInfo undoTextInfo;
	private TextInfo redoTextInfo;

	public TextInfoChange(final Diagram diagram, final Shape shape, final TextInfo textInfo)
	{
		this.diagram = diagram;
		this.shape = shape;
		this.textInfoType = UNDEFINED;

		// This constructor always tracks the main text, so undo and redo use shape.getTextInfo().
		this.undoTextInfo = new TextInfo(textInfo);
	}

	public TextInfoChange(final Diagram diagram, final ShapeConnector shape, final TextInfo textInfo, final int textInfoType)
	{
		this.diagram = diagram;
		this.shape = shape;
		this.textInfoType = textInfoType;

		// The connector is needed only for START and END, the only types that use connector accessors.
		ShapeConnector connector = null;
		if (textInfoType != UNDEFINED)
			connector = shape;

		switch (textInfoType)
		{
		case UNDEFINED:
			undoTextInfo = new TextInfo(shape.getTextInfo());
			break;
		case START:
			undoTextInfo = new TextInfo(connector.getStartTextInfo());
			break;
		case END:
			undoTextInfo = new TextInfo(connector.getEndTextInfo());
			break;
		default:
			throw new RuntimeException("Unknown type of TextInfo");
		}
	}

	@Override
	public void undo()
	{
		ShapeConnector connector = null;
		// The cast relies on the field holding a ShapeConnector, and only the second constructor
		// can set START or END.
		if (textInfoType != UNDEFINED)
			connector = (ShapeConnector) shape;

		switch (textInfoType)
		{
		case UNDEFINED:
			// Only the first undo captures the redo state; later undo and redo cycles reuse the
			// same two snapshots.
			if (redoTextInfo == null)
				redoTextInfo = new TextInfo(shape.getTextInfo());
			shape.getTextInfo().set(undoTextInfo);
			break;
		case START:
			if (redoTextInfo == null)
				redoTextInfo = new TextInfo(connector.getStartTextInfo());
			connector.getStartTextInfo().set(undoTextInfo);
			break;
		case END:
			if (redoTextInfo == null)
				redoTextInfo = new TextInfo(connector.getEndTextInfo());
			connector.getEndTextInfo().set(undoTextInfo);
			break;
		default:
			throw new RuntimeException("Unknown type of TextInfo");
		}
		diagram.getDisplayService().shapeChanged(shape);
	}

	@Override
	public void redo()
	{
		ShapeConnector connector = null;
		if (textInfoType != UNDEFINED)
			connector = (ShapeConnector) shape;

		switch (textInfoType)
		{
		case UNDEFINED:
			shape.getTextInfo().set(redoTextInfo);
			break;
		case START:
			connector.getStartTextInfo().set(redoTextInfo);
			break;
		case END:
			connector.getEndTextInfo().set(redoTextInfo);
			break;
		default:
			throw new RuntimeException("Unknown type of TextInfo");
		}
		diagram.getDisplayService().shapeChanged(shape);
	}

}
