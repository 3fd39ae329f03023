package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.ParamMap;

/**
 * Asks the data manager for the preview of a file a form or link names.
 */
public class PreviewRequest extends ActionEvent {
	public AppLaunchRequest formRequest;
	public String pageUrl;
	public boolean standalone;
	public String data;
	public String notifyId;
	/** Set when the preview link came from a push message. */
	public boolean fromPush;
	public String tag;
	/** Extra request headers (push identifier, channel id). */
	public ParamMap params = new ParamMap();
}
