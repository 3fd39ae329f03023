package com.welmerex.gaea.client.core.event;

/**
 * A finger moving over the canvas, handed to the current page (code 65).
 */
public class HoverEvent extends ActionEvent {
	public int canvasId;
	public boolean isUp;
	public boolean toRight;
	public int x;
	public int y;

	public HoverEvent() {
		super(65);
	}
}
