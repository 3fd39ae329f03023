package com.welmerex.gaea.client.util;

/** Host name and port taken from a server URL. */
public class HostPort {
	public String host;
	public int port;

	public HostPort(String host, int port) {
		this.host = host;
		this.port = port;
	}
}
