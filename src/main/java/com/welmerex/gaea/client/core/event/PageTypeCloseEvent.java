package com.welmerex.gaea.client.core.event;

/**
 * Asks the page manager (code 74) to remove the stacks left empty.
 */
public class PageTypeCloseEvent extends ActionEvent {
	public Object data;
	public Object templateId;

	public PageTypeCloseEvent() {
		super(74);
	}
}
