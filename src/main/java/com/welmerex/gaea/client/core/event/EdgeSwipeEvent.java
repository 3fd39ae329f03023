package com.welmerex.gaea.client.core.event;

import android.graphics.Point;

/**
 * A swipe from the edge of the screen, handed to the views.
 */
public class EdgeSwipeEvent extends ActionEvent {
	public int direction;
	public Point point = new Point();

	public EdgeSwipeEvent() {
		super(65);
	}
}
