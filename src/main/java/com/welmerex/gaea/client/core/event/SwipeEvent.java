package com.welmerex.gaea.client.core.event;

import android.graphics.Point;

/**
 * A swipe with its points, handed to the views.
 */
public class SwipeEvent extends ActionEvent {
	public int direction;
	public Point end = new Point();
	public Point point = new Point();
	public Point start = new Point();

	public SwipeEvent() {
		super(65);
	}
}
