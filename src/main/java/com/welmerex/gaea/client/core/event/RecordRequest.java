package com.welmerex.gaea.client.core.event;

/**
 * A record request queued on the channel connection.
 */
public class RecordRequest extends ActionEvent {
	public String data;
	public String host;
	public int type;

	public RecordRequest(String url, int type) {
		this.url = url;
		this.type = type;
	}
}
