package com.welmerex.gaea.client.nativeapp.request;

import com.welmerex.gaea.client.core.event.ActionEvent;

/**
 * Event 113: asks a host for one resource of a native app, sent on the web connection.
 */
public class NativeResourceRequest extends ActionEvent {
	public String url;
	/** the request type the connection sends it as */
	public int type;
	public String data;
	/** the host the resource is fetched from */
	public String host;

	public int getType() {
		return 113;
	}
}
