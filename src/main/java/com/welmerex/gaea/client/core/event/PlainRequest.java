package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.config.ChannelSender;
import org.json.JSONObject;

/**
 * A plain request queued on a connection channel.
 */
public class PlainRequest extends ActionEvent {
	public boolean background;
	public String contentType;
	public String cookie;
	public String dataType;
	public int eventType;
	public String fileId;
	public JSONObject jsonParams;
	public Object owner;
	public ChannelSender params;
	public byte[] payload;
	public Object tag;
	public int windowIndex;
}
