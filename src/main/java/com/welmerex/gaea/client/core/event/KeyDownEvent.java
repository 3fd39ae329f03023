package com.welmerex.gaea.client.core.event;

/**
 * A key going down, for the page manager (code 15) and the current stack.
 */
public class KeyDownEvent extends ActionEvent {
	public int keyCode;

	public KeyDownEvent() {
		super(15);
	}
}
