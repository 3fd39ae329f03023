package com.welmerex.gaea.client.core.event;

import android.graphics.Point;

/**
 * A press or two-finger move on the canvas, for the page manager (code 70) and the current stack.
 */
public class PressEvent extends ActionEvent {
	public int action;
	public int canvasId;
	public Point end = new Point();
	public Point first = new Point();
	public Point point1 = new Point();
	public Point point2 = new Point();
	public Point second = new Point();
	public Point start = new Point();
	public int type;

	public PressEvent() {
		super(70);
	}
}
