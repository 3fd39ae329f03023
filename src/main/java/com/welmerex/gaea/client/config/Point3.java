package com.welmerex.gaea.client.config;

/** A point on the page, such as a touch position or a vertex of a drawn triangle. */
public class Point3 {
	public int x;
	public int y;
	/** The extent that goes with the point when it stands for an area (the screen's, e.g.). */
	public int width;
	public int height;

	public Point3() {
	}

	public Point3(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void set(Point3 other) {
		x = other.x;
		y = other.y;
	}

	public Point3(Point3 other) {
		x = other.x;
		y = other.y;
	}
}
