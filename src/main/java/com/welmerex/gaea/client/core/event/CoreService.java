package com.welmerex.gaea.client.core.event;

/**
 * The gateway host, port, scheme and cookie a connection restarts with, for the logic manager
 * (code 69).
 */
public class CoreService extends ActionEvent {
	public String host;
	public int port;
	public boolean useHttps;
	public String cookie;

	public CoreService() {
		super(69);
	}
}
