package com.welmerex.gaea.client.core.event;

/**
 * Asks the connection module (code 81) for a resource by url.
 */
public class ResourceRequest extends ActionEvent {
	public Object data;
	public int type;

	public ResourceRequest() {
		super(81);
	}
}
