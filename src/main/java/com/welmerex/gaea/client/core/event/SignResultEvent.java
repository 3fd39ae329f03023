package com.welmerex.gaea.client.core.event;

/**
 * The result of a signature.
 */
public class SignResultEvent extends ActionEvent {
	public String path;
	public boolean success;
}
