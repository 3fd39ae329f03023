package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * Base of the script request objects (ajax, form submit, download): the request they carry, and
 * what a callback reads of the answer.
 */
public abstract class JSRequestValue extends ScriptableObject {

	private static final long serialVersionUID = -3908719930227185374L;

	/** The request and, once answered, its response. */
	public AjaxValueInfo ajaxInfo = new AjaxValueInfo();

	public JSRequestValue() {
	}

	/** Built from script with an options object, see {@link AjaxValueInfo#fill}. */
	public JSRequestValue(JSWindowValue window, Object[] args) {
		ajaxInfo.fill(args != null && args.length > 0 ? args[0] : null,
				window != null ? window.getPageWindow() : null);
	}

	/** Sends the request; the callbacks run when the answer comes. */
	public abstract void jsFunction_send();

	public void jsFunction_setRequestHeader(String name, String value) {
		if (name != null) {
			ajaxInfo.mRequestHeader.put(name, value != null ? value : "");
		}
	}

	public String jsGet_responseText() {
		return ajaxInfo.getResponseText();
	}

	public int jsGet_status() {
		return ajaxInfo.mStatus;
	}

	public String jsGet_url() {
		return ajaxInfo.mUrl;
	}

	public void jsSet_url(String url) {
		ajaxInfo.mUrl = url != null ? url : "";
	}

	public String jsGet_method() {
		return ajaxInfo.mMethod;
	}

	public void jsSet_method(String method) {
		ajaxInfo.mMethod = method != null ? method : "get";
	}

	public String jsGet_data() {
		return ajaxInfo.mData;
	}

	public void jsSet_data(String data) {
		ajaxInfo.mData = data;
	}
}
