package com.welmerex.gaea.client.core.conn;

/**
 * The web connection queue (connType 3): app lists, app and client downloads, logins and form
 * posts to the gateway.
 */
public class WebConnection extends ConnectManager {
	/** Cleared once the server has sent command 12, after which web reconnects stop. */
	public static boolean reconnectEnabled = true;
	private static WebConnection instance;

	private WebConnection() {
		super(3);
	}

	public static synchronized WebConnection getInstance() {
		if (instance == null) {
			instance = new WebConnection();
		}
		return instance;
	}
}
