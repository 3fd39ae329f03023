package com.welmerex.gaea.client.core.event;

import android.graphics.Point;

/**
 * A gesture with its start, current and end points, handed to the views.
 */
public class GestureEvent extends UiEvent {
	public Point currentPoint = new Point();
	public Point endPoint = new Point();
	public Point startPoint = new Point();
}
