package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.config.ChannelSender;

/**
 * A data request queued on a connection channel.
 */
public class DataRequest extends ActionEvent {
	public boolean background;
	public String contentType;
	/** The session cookie the request is grouped by; "" when it has none. */
	public String cookie = "";
	public Object data;
	public String dataType;
	public String fileId;
	public Object owner;
	public ChannelSender params;
	public byte[] payload;
	public Object tag;
	public boolean useChannel;
	public int windowIndex;
	public int type;

	public DataRequest(String url, int type) {
		this.url = url;
		this.type = type;
	}
}
