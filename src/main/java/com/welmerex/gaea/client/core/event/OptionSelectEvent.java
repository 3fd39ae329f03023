package com.welmerex.gaea.client.core.event;

/**
 * Tells a select view an option was picked.
 */
public class OptionSelectEvent extends ActionEvent {
	public int index;
}
