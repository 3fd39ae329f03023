package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.ParamMap;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.html.js.JSFormResponse;
import java.util.HashMap;

/**
 * Submits a form or launches an app through the data manager and the connection module (code 30).
 */
public class AppLaunchRequest extends ActionEvent {
	public String charset;
	public int connectTimeout;
	public String enctype;
	public HashMap<String,String> extras = new HashMap<String,String>();
	public ChannelSender fileParams = new ChannelSender();
	public AppLaunchRequest form;
	public JSFormResponse formResponse;
	public ChannelSender headers = new ChannelSender();
	public boolean hideProgress;
	public boolean inline;
	public String method;
	public Object origin;
	public Object originData;
	public Object owner;
	public ParamMap params = new ParamMap();
	public ChannelSender postParams = new ChannelSender();
	public int readTimeout;
	public int requestId;
	public int requestKind;
	public ParamMap urlParams = new ParamMap();
	public int windowIndex;
	public boolean useChannel;

	public AppLaunchRequest() {
		super(30);
	}

	/** A copy of other that the connection module sends on: what the connection reads is kept. */
	public AppLaunchRequest(AppLaunchRequest other) {
		super(30);
		this.appId = other.appId;
		this.url = other.url;
		this.method = other.method;
		this.charset = other.charset;
		this.enctype = other.enctype;
		this.params = other.params;
		this.fileParams = other.fileParams;
		this.headers = other.headers;
		this.owner = other.owner;
		this.requestKind = other.requestKind;
		this.postParams = other.postParams;
		this.formResponse = other.formResponse;
		this.form = other.form;
		this.windowIndex = other.windowIndex;
		this.readTimeout = other.readTimeout;
		this.connectTimeout = other.connectTimeout;
		this.useChannel = other.useChannel;
	}
}
