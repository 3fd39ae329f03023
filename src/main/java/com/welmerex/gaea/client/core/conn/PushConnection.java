package com.welmerex.gaea.client.core.conn;

/**
 * The push connection queue (connType 1): file transfers, session commands and pushed page
 * fetches.
 */
public class PushConnection extends ConnectManager {
	private static PushConnection instance;

	private PushConnection() {
		super(1);
	}

	public static synchronized PushConnection getInstance() {
		if (instance == null) {
			instance = new PushConnection();
		}
		return instance;
	}
}
