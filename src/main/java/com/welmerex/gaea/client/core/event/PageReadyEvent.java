package com.welmerex.gaea.client.core.event;

/**
 * Tells that a page finished loading.
 */
public class PageReadyEvent extends ActionEvent {
	public Object view;
}
