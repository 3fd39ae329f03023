package com.welmerex.gaea.client.core.conn;

import android.webkit.CookieManager;

import com.welmerex.gaea.client.app.ConnRequest;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.core.event.RecordRequest;

/**
 * The channel connection queue (connType 2): page and resource requests grouped by cookie, native
 * browse requests, and the cookies that pages set for their urls.
 */
public class ChannelConnection extends ConnectManager {
	private static ChannelConnection instance;

	private ChannelConnection() {
		super(2);
	}

	public static synchronized ChannelConnection getInstance() {
		if (instance == null) {
			instance = new ChannelConnection();
		}
		return instance;
	}

	/**
	 * A cookie for the gateway itself (or for no url) becomes the session cookie that every
	 * request carries; one for another site goes to the web views' cookie store.
	 */
	public void setCookie(String url, String cookie) {
		String server = AppConfig2.getInstance().getDefaultServerUrl().replace("/process/c", "");
		if (url == null || url.length() == 0 || url.startsWith(server)) {
			AppConfig2.getInstance().setCookie(cookie);
		} else {
			CookieManager.getInstance().setCookie(url, cookie);
		}
	}

	/**
	 * Queues a record request: the browse requests of native apps (type 112). Its data is the body and its url the target, asked of its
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
