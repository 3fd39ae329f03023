package com.welmerex.gaea.client.core.event;

/**
 * A double tap on the canvas, handed to the views.
 */
public class DoubleTapEvent extends UiEvent {
	public DoubleTapEvent() {
		super(65);
	}
}
