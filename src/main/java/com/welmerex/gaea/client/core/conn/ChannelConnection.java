package com.welmerex.gaea.client.core.conn;

import android.webkit.CookieManager;

import com.welmerex.gaea.client.config.AppConfig2;

/**
 * The channel connection queue (connType 2): page and resource requests grouped by cookie, plus
 * the cookies that pages set for their urls.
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
}
