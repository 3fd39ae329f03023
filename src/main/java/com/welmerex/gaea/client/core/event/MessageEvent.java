package com.welmerex.gaea.client.core.event;

/**
 * A message the connection module (code 57) hands to its message thread.
 */
public class MessageEvent extends ActionEvent {
	public Object message;

	public MessageEvent() {
		super(57);
	}
}
