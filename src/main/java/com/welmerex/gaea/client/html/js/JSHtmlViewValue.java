package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.HtmlView;

import org.mozilla.javascript.ScriptableObject;

/**
 * The web view element handed to a page script that answers a call from the web page's bridge;
 * the script gives its answer back with bridgeReturnStr.
 */
public class JSHtmlViewValue extends ScriptableObject {

	private static final long serialVersionUID = -6719006380283883618L;

	private HtmlView view_;

	public void setView(HtmlView view) {
		this.view_ = view;
	}

	/** Hands the answer of the call callId back to the waiting web page. */
	public void jsFunction_bridgeReturnStr(long callId, String value) {
		if (view_ != null) {
			view_.onBridgeReturn(callId, value);
		}
	}

	@Override
	public String getClassName() {
		return "JSHtmlViewValue";
	}
}
