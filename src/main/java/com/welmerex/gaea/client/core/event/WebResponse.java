package com.welmerex.gaea.client.core.event;

/**
 * A web answer for the logic manager (code 112).
 */
public class WebResponse extends ActionEvent {
	/** 100 for the app marks, 101 and 102 for a category's apps. */
	public int responseType;
	public byte[] body;
	/** The category entry the answer is for. */
	public int entryType;

	public WebResponse() {
		super(112);
	}
}
