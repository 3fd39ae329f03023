package com.welmerex.gaea.client.core.event;

/**
 * A finger moving on the canvas, for the page manager (code 8) and the views.
 */
public class TouchMoveEvent extends ActionEvent {
	public int canvasId;
	public int source;
	public int x;
	public int y;

	public TouchMoveEvent() {
		super(8);
	}
}
