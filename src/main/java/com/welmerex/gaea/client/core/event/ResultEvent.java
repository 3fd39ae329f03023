package com.welmerex.gaea.client.core.event;

/**
 * A result handed back to the module that asked.
 */
public class ResultEvent extends ActionEvent {
	public byte[] data;
	public int progress;
	public boolean resultCode;
}
