package com.welmerex.gaea.client.core.event;

/**
 * Tells the views a touch gesture was cancelled.
 */
public class CancelEvent extends UiEvent {
	public int x;
	public int y;
}
