package com.welmerex.gaea.client.core.event;

/**
 * Clears the pressed state when a new touch starts.
 */
public class PressResetEvent extends ActionEvent {
	public int canvasId;

	public PressResetEvent() {
		super(65);
	}
}
