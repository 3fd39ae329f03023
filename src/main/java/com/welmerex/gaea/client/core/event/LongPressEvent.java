package com.welmerex.gaea.client.core.event;

/**
 * A long press, handed to the views.
 */
public class LongPressEvent extends ActionEvent {
	public int x;
	public int y;

	public LongPressEvent() {
		super(65);
	}
}
