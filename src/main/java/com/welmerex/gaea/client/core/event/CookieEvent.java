package com.welmerex.gaea.client.core.event;

/**
 * Sets a cookie of the channel connection (connection module code 36).
 */
public class CookieEvent extends ActionEvent {
	public String cookie;

	public CookieEvent() {
		super(36);
	}
}
