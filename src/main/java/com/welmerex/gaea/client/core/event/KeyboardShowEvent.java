package com.welmerex.gaea.client.core.event;

/**
 * Tells the views the soft keyboard was shown.
 */
public class KeyboardShowEvent extends ActionEvent {
	public boolean first;
	public int height;
	public int keyboardY;
	public int targetType;
	public int width;
	public int x;
	public int y;

	public KeyboardShowEvent() {
		super(65);
	}
}
