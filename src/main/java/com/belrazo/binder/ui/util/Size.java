/*
 * Mutable width and height pair; isEmpty is true when either side is zero or negative, e.g. (0:5),
 * and toString prints "(width:height)".
 */
package com.belrazo.binder.ui.util;

public class Size {
	public long width = 0;
	public long height = 0;

	public Size() {
		this.width = 0;
		this.height = 0;
	}

	public Size(long width, long height) {
		this.width = width;
		this.height = height;
	}

	public Size(Size size) {
		this.width = size.width;
		this.height = size.height;
	}

	public boolean equals(Size size) {
		return this.width == size.width && this.height == size.height ? true : false;
	}

	public boolean isEmpty() {
		return this.width <= 0 || this.height <= 0;
	}

	@Override
	public String toString() {
		return "(" + width + ":" + height + ")";
	}
}
