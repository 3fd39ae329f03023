package com.welmerex.gaea.client.config;

import android.graphics.Rect;

/**
 * A rectangle kept as origin and size (x, y, width, height), used for the layout and drawing of
 * page views; right and bottom are exclusive.
 */
public class Rect2 {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rect2() {
	}

	public Rect2(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rect2(Rect2 other) {
		set(other);
	}

	public void set(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void setBounds(int x, int y, int width, int height) {
		set(x, y, width, height);
	}

	public void set(Rect2 other) {
		if (other == null) {
			reset();
		} else {
			set(other.x, other.y, other.width, other.height);
		}
	}

	public void set(Rect rect) {
		set(rect.left, rect.top, rect.width(), rect.height());
	}

	public void copy(Rect2 other) {
		set(other);
	}

	public void reset() {
		set(0, 0, 0, 0);
	}

	public void release() {
		reset();
	}

	public int right() {
		return x + width;
	}

	public int bottom() {
		return y + height;
	}

	public int getRight() {
		return right();
	}

	public int getBottom() {
		return bottom();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean contains(int px, int py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	public boolean isInside(int px, int py) {
		return contains(px, py);
	}

	/** Whether the two rectangles overlap. */
	public boolean intersects(Rect2 other) {
		return other != null && x < other.right() && other.x < right() && y < other.bottom() && other.y < bottom();
	}

	/**
	 * A hit test for a small icon: the point is inside the rectangle widened by marginX on the
	 * left and right and made at least minHeight tall around its vertical centre.
	 */
	public boolean hitTest(int px, int py, int marginX, int minHeight) {
		int centerY = y + height / 2;
		int half = Math.max(height, minHeight) / 2;
		return px >= x - marginX && px < right() + marginX && py >= centerY - half && py < centerY + half;
	}

	public boolean containsInRange(int px, int py, int marginX, int minHeight) {
		return hitTest(px, py, marginX, minHeight);
	}

	public boolean containsWithMargin(int px, int py, int marginX, int minHeight) {
		return hitTest(px, py, marginX, minHeight);
	}

	public boolean containsNear(int px, int py, int marginX, int minHeight) {
		return hitTest(px, py, marginX, minHeight);
	}

	public boolean containsExpanded(int px, int py, int marginX, int minHeight) {
		return hitTest(px, py, marginX, minHeight);
	}

	/** Grows the rectangle by d on every side; a negative d shrinks it. */
	public void inset(int d) {
		x -= d;
		y -= d;
		width += 2 * d;
		height += 2 * d;
	}

	public void inflate(int d) {
		inset(d);
	}

	public void expand(int d) {
		inset(d);
	}

	/** Shrinks the rectangle by d on every side. */
	public void deflate(int d) {
		inset(-d);
	}

	public boolean isSame(Rect2 other) {
		return other != null && other.x == x && other.y == y && other.width == width && other.height == height;
	}

	public boolean sameAs(Rect2 other) {
		return isSame(other);
	}

	public Rect toRect() {
		return new Rect(x, y, x + width, y + height);
	}

	/**
	 * Puts the overlap of a and b into out (an empty rectangle at a's origin when they do not
	 * overlap) and tells whether there is any overlap.
	 */
	public static boolean intersect(Rect2 a, Rect2 b, Rect2 out) {
		int left = Math.max(a.x, b.x);
		int top = Math.max(a.y, b.y);
		int right = Math.min(a.right(), b.right());
		int bottom = Math.min(a.bottom(), b.bottom());
		if (right <= left || bottom <= top) {
			out.set(a.x, a.y, 0, 0);
			return false;
		}
		out.set(left, top, right - left, bottom - top);
		return true;
	}

	public static boolean intersectInto(Rect2 a, Rect2 b, Rect2 out) {
		return intersect(a, b, out);
	}

	/** The overlap of a and b as a new rectangle, empty when they do not overlap. */
	public static Rect2 intersect(Rect2 a, Rect2 b) {
		Rect2 out = new Rect2();
		intersect(a, b, out);
		return out;
	}

	public static Rect2 intersection(Rect2 a, Rect2 b) {
		return intersect(a, b);
	}

	public static Rect2 getIntersection(Rect2 a, Rect2 b) {
		return intersect(a, b);
	}

	/** out becomes rect moved by the origin of container. */
	public static void offset(Rect2 rect, Rect2 container, Rect2 out) {
		out.set(rect.x + container.x, rect.y + container.y, rect.width, rect.height);
	}

	public String toString() {
		return "Rect2(" + x + ", " + y + ", " + width + ", " + height + ")";
	}
}
