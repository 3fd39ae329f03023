package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;

import java.util.HashMap;

/**
 * The "adapterCache" object of a web view's pages: a key/value store that all web views of the
 * client share, so that one page can leave data for the next.
 */
class AdapterCacheBridge {
	private static final HashMap<String, String> values = new HashMap<String, String>();

	final HtmlView2 owner;

	AdapterCacheBridge(HtmlView2 owner) {
		this.owner = owner;
	}

	@JavascriptInterface
	public void setItem(String key, String value) {
		synchronized (values) {
			values.put(key, value);
		}
	}

	@JavascriptInterface
	public String getItem(String key) {
		synchronized (values) {
			return values.get(key);
		}
	}

	@JavascriptInterface
	public void removeItem(String key) {
		synchronized (values) {
			values.remove(key);
		}
	}
}
