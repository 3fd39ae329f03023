package com.welmerex.gaea.client.common;

import com.welmerex.gaea.client.config.ChannelSender;

/** What a form submits: its plain fields and its file fields (name and local file path). */
public class FormData {
	public ChannelSender fields = new ChannelSender();
	public ChannelSender files = new ChannelSender();

	/** The value of the plain field of that name, "" when the form has none. */
	public String getValue(String name) {
		String value = fields.get(name);
		return value == null ? "" : value;
	}
}
