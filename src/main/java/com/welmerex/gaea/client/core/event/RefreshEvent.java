package com.welmerex.gaea.client.core.event;

/**
 * Asks the page manager (code 67) to refresh the current page.
 */
public class RefreshEvent extends ActionEvent {
	public RefreshEvent() {
		super(67);
	}
}
