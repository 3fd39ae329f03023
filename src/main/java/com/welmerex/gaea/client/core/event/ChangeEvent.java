package com.welmerex.gaea.client.core.event;

/**
 * Tells an input view that its text changed (code 59).
 */
public class ChangeEvent extends ActionEvent {
	public String text;

	public ChangeEvent() {
		super(59);
	}
}
