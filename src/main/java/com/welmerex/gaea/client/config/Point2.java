package com.welmerex.gaea.client.config;

/** A scroll offset or origin of a container view. */
public class Point2 {
	public int x;
	public int y;

	public Point2() {
	}

	public Point2(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
