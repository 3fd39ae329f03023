package com.welmerex.gaea.client.core.event;

/**
 * Asks the connection module (code 80) for a cached resource by url.
 */
public class CacheRequest extends ActionEvent {
	public Object data;
	public int type;

	public CacheRequest() {
		super(80);
	}
}
