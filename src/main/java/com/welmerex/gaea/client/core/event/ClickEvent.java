package com.welmerex.gaea.client.core.event;

import android.view.KeyEvent;

/**
 * A key press on the canvas, for the page manager (code 42) and the current stack.
 */
public class ClickEvent extends ActionEvent {
	public int canvasId;
	public int keyCode;
	public KeyEvent keyEvent;

	public ClickEvent() {
		super(42);
	}
}
