package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.app.ConnRequest;
import com.welmerex.gaea.client.core.event.RecordRequest;

/**
 * The web connection queue (connType 3): app lists, app and client downloads, logins, form posts
 * and native resource requests to the gateway.
 */
public class WebConnection extends ConnectManager {
	/** Cleared once the server has sent command 12, after which web reconnects stop. */
	public static boolean reconnectEnabled = true;
	private static WebConnection instance;

	private WebConnection() {
		super(3);
	}

	public static synchronized WebConnection getInstance() {
		if (instance == null) {
			instance = new WebConnection();
		}
		return instance;
	}

	/**
	 * Queues a record request: the resource requests of native apps (types 113 and 114). Its data is the body and its url the target, asked of its
	 * own host when it names one.
	 */
	public boolean addRecordRequest(RecordRequest record) {
		ConnRequest request = new ConnRequest();
		request.requestId = nextRequestId();
		request.eventType = record.type;
		request.connType = connType;
		request.appId = record.appId;
		request.url = record.host != null && record.host.length() > 0 && record.url != null && !record.url.startsWith("http")
				? record.host + record.url : record.url;
		if (record.data != null) {
			request.body = record.data.getBytes();
		}
		synchronized (lock) {
			requestList.add(request);
		}
		return true;
	}
}
