package com.welmerex.gaea.client.core.event;

/**
 * Base of the gesture events a page hands to its views.
 */
public class UiEvent extends ActionEvent {
	public UiEvent() {
	}

	public UiEvent(int code) {
		super(code);
	}
}
