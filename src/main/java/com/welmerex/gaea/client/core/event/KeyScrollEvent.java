package com.welmerex.gaea.client.core.event;

import android.graphics.Point;

/**
 * A scroll by the keys or a fling, handed to the current page.
 */
public class KeyScrollEvent extends ActionEvent {
	public Point endPoint = new Point();
	public int keyCode;
	public Point startPoint = new Point();

	public KeyScrollEvent() {
		super(65);
	}
}
