package com.welmerex.gaea.client.core.event;

/**
 * A tap on the canvas, handed to the current page (code 65).
 */
public class TapEvent extends ActionEvent {
	public int canvasId;
	public int x;
	public int y;

	public TapEvent() {
		super(65);
	}
}
