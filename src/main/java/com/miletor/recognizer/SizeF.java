/*
 * Mutable float width and height pair with a copy constructor and value equality.
 */
package com.miletor.recognizer;

public class SizeF {
	public SizeF(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public SizeF(SizeF sz) {
		this.width = sz.width;
		this.height = sz.height;
	}


	@Override
	public boolean equals(Object other) {
		boolean result = true;
		if (this == other) {
			result = true;
		} else if (other == null) {
			result = false;
		} else if (!(other instanceof SizeF)) {
			result = false;
		} else {
			SizeF that = (SizeF) other;
			// Uses primitive ==, so 0.0f and -0.0f match and a NaN dimension makes two distinct
			// objects unequal; the same reference still matches through the first branch.
			if (!(this.width == that.width)
					|| !(this.height == that.height)) {
				result = false;
			}
		}
		return result;
	}

	public final float width() {
		return width;
	}
	public void setWidth(float _width) {
		width = _width;
	}

	public final float height() {
		return height;
	}
	public void setHeight(float _height) {
		height = _height;
	}

	private float width, height;
}
