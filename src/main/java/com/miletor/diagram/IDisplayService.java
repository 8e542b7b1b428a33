/*
 * Declares the service a Diagram delegates to: setDisplayService calls reconstruct with the
 * diagram, and selection and z-order requests are forwarded here.
 */
package com.miletor.diagram;

public interface IDisplayService<T> {
	void reconstruct(Diagram diagram);
	T createRenderObject(Shape shape);
	void bind(Shape shape, T value);
	void add(Shape shape);
	void remove(Shape shape);
	void selectShape(Shape shape2select);
	Shape getSelectedShape();
	void backward(Shape shape);
	void bringToBack(Shape shape);
	void bringToFront(Shape shape);
	void forward(Shape shape);
	void refresh();
	void shapeChanged(Shape shape);
}
