package com.welmerex.gaea.client.core.event;

import android.graphics.Point;

/**
 * A scroll gesture with its points, handed to the views.
 */
public class ScrollGestureEvent extends UiEvent {
	public Point currentPoint = new Point();
	public Point endPoint = new Point();
	public Point startPoint = new Point();
}
