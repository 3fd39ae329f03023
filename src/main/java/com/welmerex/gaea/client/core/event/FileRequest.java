package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.ParamMap;

/**
 * A file request of the logic manager.
 */
public class FileRequest extends ActionEvent {
	public String data;
	/** Shows the signed file apart from the page that asked for it. */
	public boolean separateDisplay;
	public boolean signature;
	public String tag;
	/** Extra request headers (push identifier, channel id). */
	public ParamMap params = new ParamMap();
}
