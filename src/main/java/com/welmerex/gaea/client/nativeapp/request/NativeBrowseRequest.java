package com.welmerex.gaea.client.nativeapp.request;

import com.welmerex.gaea.client.core.event.ActionEvent;

/**
 * Event 112: asks the gateway for a native app's browse page, sent on the channel connection.
 */
public class NativeBrowseRequest extends ActionEvent {
	public String url;
	/** the request type the connection sends it as */
	public int type;
	public String data;

	public int getType() {
		return 112;
	}
}
