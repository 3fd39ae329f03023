package com.welmerex.gaea.client.core.event;

/**
 * Tells the views the soft keyboard was hidden.
 */
public class KeyboardHideEvent extends ActionEvent {
	public int targetType;

	public KeyboardHideEvent() {
		super(65);
	}
}
