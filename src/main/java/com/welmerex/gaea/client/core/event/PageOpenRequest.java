package com.welmerex.gaea.client.core.event;

import java.util.HashMap;

/**
 * Asks for a local page of an app.
 */
public class PageOpenRequest extends ActionEvent {
	public String channelId;
	public boolean isApp;
	public Object openMode;
	public HashMap<String,String> params = new HashMap<String,String>();
	public String path;
	public String pushId;
	public short target;
}
