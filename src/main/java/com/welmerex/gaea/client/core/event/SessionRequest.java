package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.ParamMap;

/**
 * Starts a session request (code 64) with the gateway.
 */
public class SessionRequest extends ActionEvent {
	public Object charset;
	public Object contentType;
	public Object data;
	public Object extraParams;
	public ParamMap headers = new ParamMap();
	public String host;
	public EventModule listener;
	public int method;
	public int netType;
	public Object openParams;
	public String pageUrl;
	public int requestFlag;
	public int requestId;
	public int requestType;
	public int sequenceId;
	public String sessionKey;
	public int sessionType;
	public Object startParams;
	public String target;
	public int targetId;
	public int taskType;
	public int timeout;

	public SessionRequest() {
		super(64);
	}

	/** A copy of other that the connection module sends on: what the connection reads is kept. */
	public SessionRequest(SessionRequest other) {
		super(64);
		this.url = other.url;
		this.headers = other.headers;
		this.appId = other.appId;
		this.callback = other.callback;
		this.method = other.method;
		this.netType = other.netType;
		this.taskType = other.taskType;
		this.sessionType = other.sessionType;
		this.host = other.host;
		this.data = other.data;
		this.contentType = other.contentType;
		this.charset = other.charset;
		this.target = other.target;
		this.timeout = other.timeout;
		this.sequenceId = other.sequenceId;
		this.openParams = other.openParams;
		this.startParams = other.startParams;
		this.extraParams = other.extraParams;
	}
}
