package com.welmerex.gaea.client.core.event;

/**
 * Asks the page manager (code 74) to remove the stacks left empty.
 */
public class PageTypeCloseEvent extends ActionEvent {
	/** The page type whose pages are closed. */
	public int pageType;
	public Object data;

	public PageTypeCloseEvent() {
		super(74);
	}
}
