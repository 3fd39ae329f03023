package com.welmerex.gaea.client.core.event;

import java.util.HashMap;

/**
 * Asks the data manager for a local page of an app: an open-file request (code 12) that also
 * carries the link's parameters, target and whether it starts an app.
 */
public class PageOpenRequest extends OpenFileEvent {
	public boolean isApp;
	public HashMap<String,String> params = new HashMap<String,String>();
	public short target;
}
