package com.welmerex.gaea.client.html.view;

import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * The "Log" object given to the scripts of a web view, writing their messages to the Android log
 * under the view's id.
 */
class LogBridge {
	final HtmlView2 owner;

	LogBridge(HtmlView2 owner) {
		this.owner = owner;
	}

	private String tag() {
		String id = owner.getId();
		return id == null || id.length() == 0 ? "webview" : "webview:" + id;
	}

	@JavascriptInterface
	public void d(String message) {
		Log.d(tag(), String.valueOf(message));
	}

	@JavascriptInterface
	public void i(String message) {
		Log.i(tag(), String.valueOf(message));
	}

	@JavascriptInterface
	public void w(String message) {
		Log.w(tag(), String.valueOf(message));
	}

	@JavascriptInterface
	public void e(String message) {
		Log.e(tag(), String.valueOf(message));
	}
}
