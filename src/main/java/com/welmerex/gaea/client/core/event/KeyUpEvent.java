package com.welmerex.gaea.client.core.event;

/**
 * A key going up, for the page manager (code 14) and the current stack.
 */
public class KeyUpEvent extends ActionEvent {
	public int height;
	public boolean keyboardShown;
	public int keyboardTop;
	public int width;
	public int keyCode;
	public int x;
	public int y;

	public KeyUpEvent() {
		super(14);
	}
}
