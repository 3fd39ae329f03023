package com.welmerex.gaea.client.nativeapp.request;

import com.welmerex.gaea.client.core.event.ActionEvent;

/**
 * Event 114: asks the gateway for the resource list of a native app's folder, sent on the web connection.
 */
public class NativeResourceDirRequest extends ActionEvent {
	public String url;
	/** the request type the connection sends it as */
	public int type;
	public String data;

	public int getType() {
		return 114;
	}
}
