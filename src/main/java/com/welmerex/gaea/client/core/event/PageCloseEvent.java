package com.welmerex.gaea.client.core.event;

/**
 * Tells the connection module a page of an app was closed.
 */
public class PageCloseEvent extends ActionEvent {
	public PageCloseEvent(String appId, String url) {
		this.appId = appId;
		this.url = url;
	}
}
