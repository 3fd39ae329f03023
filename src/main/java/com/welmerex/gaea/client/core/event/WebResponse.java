package com.welmerex.gaea.client.core.event;

/**
 * A web answer for the logic manager (code 112).
 */
public class WebResponse extends ActionEvent {


	public WebResponse() {
		super(112);
	}
}
