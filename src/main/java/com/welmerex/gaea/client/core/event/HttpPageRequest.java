package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.HtmlView2;
import java.util.HashMap;

/**
 * Asks for a page of an app from its server.
 */
public class HttpPageRequest extends ActionEvent {
	public String hostId;
	public boolean isApp;
	public Object openMode;
	public HashMap params = new HashMap();
	public int retry;
	public HtmlView2 sourceView;
	public short target;
	public int type;

	public HttpPageRequest(String url, int type) {
		this.url = url;
		this.type = type;
	}
}
