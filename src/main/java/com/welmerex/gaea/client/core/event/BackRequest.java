package com.welmerex.gaea.client.core.event;

/**
 * A back or cancel command for the connection module (code 116).
 */
public class BackRequest extends ActionEvent {
	public String cookie;
	public int eventType;
	public String fileId;
	public int mode;

	public BackRequest() {
		super(116);
	}
}
