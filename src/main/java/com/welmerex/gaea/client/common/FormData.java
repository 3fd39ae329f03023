package com.welmerex.gaea.client.common;

import com.welmerex.gaea.client.config.ChannelSender;

/** What a form submits: its plain fields and its file fields (name and local file path). */
public class FormData {
	public ChannelSender fields = new ChannelSender();
	public ChannelSender files = new ChannelSender();
}
