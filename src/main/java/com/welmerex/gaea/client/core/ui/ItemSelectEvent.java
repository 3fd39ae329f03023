package com.welmerex.gaea.client.core.ui;

import com.welmerex.gaea.client.core.event.ActionEvent;

/**
 * Tells a select view which item was picked (code 16).
 */
public class ItemSelectEvent extends ActionEvent {
	public int index;

	public ItemSelectEvent() {
		super(16);
	}
}
