package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.js.JScript;

/**
 * Runs script text that an offline page view's web page handed to the native page, on the main
 * thread.
 */
class ExecuteScriptTask implements Runnable {
	final JsScriptBridge bridge;
	final JScript script;
	final String text;

	ExecuteScriptTask(JsScriptBridge bridge, JScript script, String text) {
		this.bridge = bridge;
		this.script = script;
		this.text = text;
	}

	@Override
	public void run() {
		if (script != null && text != null && text.length() > 0) {
			script.callJSFunction(text);
		}
	}
}
