package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.js.JScript;

/**
 * Runs script text that a web view element's page handed to the native page, on the UI thread.
 */
class ScriptRunnable implements Runnable {
	final JsBridge bridge;
	final JScript script;
	final String text;

	ScriptRunnable(JsBridge bridge, JScript script, String text) {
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
