package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.ParamMap;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.html.js.JSFormResponse;

/**
 * A request for an app's resources that the connection module sends (code 76).
 */
public class AppRequest extends ActionEvent {
	public int connectTimeout;
	public ChannelSender fileParams = new ChannelSender();
	public AppLaunchRequest form;
	public JSFormResponse formResponse;
	public ChannelSender headers = new ChannelSender();
	public Object owner;
	public ParamMap params = new ParamMap();
	public ChannelSender postParams;
	public Object uploadCallback;
	public int windowIndex;
	public boolean useChannel;

	public AppRequest() {
		super(76);
	}
}
