package com.welmerex.gaea.client.model;

/**
 * Data the gateway hands the client for the current session; AppConfig2 holds the current one.
 * The about page shows its screen size (the size the session's pages are laid out for) in place
 * of the device's when there is one.
 */
public class SessionData {
	public int width;
	public int height;
}
