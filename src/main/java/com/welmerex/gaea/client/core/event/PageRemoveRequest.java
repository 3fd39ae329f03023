package com.welmerex.gaea.client.core.event;

/**
 * Asks the page manager (code 5) to remove a page, or the top page on back.
 */
public class PageRemoveRequest extends ActionEvent {
	public Object data;
	public boolean fromBackKey;
	public boolean nested;

	public PageRemoveRequest() {
		super(5);
	}
}
