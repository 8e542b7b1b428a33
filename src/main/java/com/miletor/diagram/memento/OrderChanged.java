/*
 * Declares an empty class with no fields, methods or interface.
 */
package com.miletor.diagram.memento;

public class OrderChanged {
	
}
