package com.welmerex.gaea.client.core.event;

/**
 * Keeps scroll bodies of the same kind scrolled together.
 */
public class ScrollSyncEvent extends ActionEvent {
	public int offset;
	public int targetType;
	public int y;

	public ScrollSyncEvent() {
		super(65);
	}
}
