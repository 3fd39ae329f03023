package com.welmerex.gaea.client.core.event;

import android.graphics.Point;

/**
 * A click at a point of the canvas, handed to the current page (code 65).
 */
public class ClickEvent2 extends ActionEvent {
	public Point endPoint = new Point();
	public int keyCode;
	public Point point = new Point();
	public Point startPoint = new Point();

	public ClickEvent2() {
		super(65);
	}
}
