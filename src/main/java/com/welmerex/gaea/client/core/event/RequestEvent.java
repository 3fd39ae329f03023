package com.welmerex.gaea.client.core.event;

/**
 * Asks the data manager (code 22) for the icon of a handwriting line item.
 */
public class RequestEvent extends AppOpenRequest {
	public boolean binary;
	public String tag;

	public RequestEvent(String pageUrl, int kind) {
		super(pageUrl, kind);
	}
}
