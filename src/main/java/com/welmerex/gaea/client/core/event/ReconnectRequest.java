package com.welmerex.gaea.client.core.event;

/**
 * Asks the connection module (code 40) to connect to the gateway again with the home request.
 */
public class ReconnectRequest extends ActionEvent {
	public ReconnectRequest() {
		super(40);
	}
}
