package com.welmerex.gaea.client.common;

/** A rectangle as origin and size, used by the switch, cell and slider views. */
public class Rectangle {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rectangle() {
	}

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rectangle(Rectangle other) {
		this(other.x, other.y, other.width, other.height);
	}

	/** Grows the rectangle by d on every side; a negative d shrinks it. */
	public void inflate(int d) {
		x -= d;
		y -= d;
		width += 2 * d;
		height += 2 * d;
	}

	public int right() {
		return x + width;
	}

	public int bottom() {
		return y + height;
	}
}
