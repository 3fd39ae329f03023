package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.ExmobiWebView;

import org.mozilla.javascript.ScriptableObject;

/**
 * The webview element handed to a page script that serves a plugin call of the web page; the
 * script answers with bridgeReturnStr or runs script in the web page with executeJs.
 */
public class JSWebviewViewValue extends ScriptableObject {

	private static final long serialVersionUID = 1874519911347826339L;

	private ExmobiWebView view_;

	public void setView(ExmobiWebView view) {
		this.view_ = view;
	}

	/** Hands the answer of the call callId back to the waiting web page. */
	public void jsFunction_bridgeReturnStr(long callId, String value) {
		if (view_ != null) {
			view_.onBridgeReturn(callId, value);
		}
	}

	/** Runs script in the web page. */
	public void jsFunction_executeJs(String js) {
		if (view_ != null && js != null) {
			view_.executeJs(js);
		}
	}

	@Override
	public String getClassName() {
		return "JSWebviewViewValue";
	}
}
