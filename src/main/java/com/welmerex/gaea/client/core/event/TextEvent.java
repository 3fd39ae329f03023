package com.welmerex.gaea.client.core.event;

/**
 * Text an input field hands back to its view (code 11).
 */
public class TextEvent extends ActionEvent {
	public String text;

	public TextEvent() {
		super(11);
	}
}
