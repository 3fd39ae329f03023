package com.welmerex.gaea.client.core.event;

/**
 * A key event for the page manager (code 43) and the current stack.
 */
public class KeyEvent2 extends ActionEvent {
	public int keyCode;

	public KeyEvent2() {
		super(43);
	}
}
