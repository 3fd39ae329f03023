package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.LineItemView;
import java.util.HashMap;

/**
 * A request a handwriting line item sends for its data.
 */
public class RequestEvent extends ActionEvent {
	public boolean background;
	public boolean binary;
	public boolean cancelable;
	public LineItemView listener;
	public HashMap params = new HashMap();
	public int retryCount;
	public boolean showProgress;
	public String tag;
	public Object windowId;
	public int type;

	public RequestEvent(String url, int type) {
		this.url = url;
		this.type = type;
	}
}
