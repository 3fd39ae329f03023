package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.HtmlView2;

/**
 * Asks the data manager (code 22) for a page of an app from its server.
 */
public class HttpPageRequest extends AppOpenRequest {
	public boolean isApp;
	public int retry;
	public HtmlView2 sourceView;
	public short target;

	public HttpPageRequest(String pageUrl, int kind) {
		super(pageUrl, kind);
	}
}
