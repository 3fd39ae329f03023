package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.net.AjaxManager;
import com.welmerex.gaea.client.html.HtmlPage2;

import java.util.HashMap;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * The page scripts' XMLHttpRequest: open, setRequestHeader and send go out through the gateway
 * (AjaxManager), which fills readyState, status, statusText and responseText and then calls the
 * onreadystatechange function.
 */
public class WebRequestHolder extends ScriptableObject {

	private static final long serialVersionUID = -6090733838616216853L;

	public String url_ = "";
	public boolean isPost_;
	public boolean isShowProgress_ = true;
	public HashMap<String, String> headers_ = new HashMap<String, String>();
	public StringBuffer sendData_ = new StringBuffer();
	public int dlgId_;
	public int readyState_;
	public int status_;
	public String statusText_ = "";
	public byte[] responseText_;

	/** The function called when the answer is in (onreadystatechange). */
	public Function callBackFun_;

	private JSWindowValue window_;

	private HtmlPage2 page_;

	public WebRequestHolder() {
	}

	public WebRequestHolder(JSWindowValue window) {
		this.window_ = window;
	}

	/** The script engine of the page that made the request. */
	public JScript getJscript() {
		return window_ != null ? window_.getScript() : (page_ != null ? page_.jsScript : null);
	}

	public void setHtmlPage(HtmlPage2 page) {
		this.page_ = page;
	}

	/** Calls the holder's onreadystatechange function with the holder. */
	public void callBackFun(WebRequestHolder holder) {
		JScript js = getJscript();
		if (js != null && holder.callBackFun_ != null) {
			js.callJSFunction(holder.callBackFun_, new Object[] { holder });
		}
	}

	/** Starts a request: method "GET" or "POST", and the url. */
	public void jsFunction_open(String method, String url, Object async) {
		isPost_ = "post".equalsIgnoreCase(method);
		url_ = url != null ? url : "";
		headers_.clear();
		sendData_.setLength(0);
		readyState_ = 1;
		status_ = 0;
		statusText_ = "";
		responseText_ = null;
	}

	public void jsFunction_setRequestHeader(String name, String value) {
		if (name != null) {
			headers_.put(name, value != null ? value : "");
		}
	}

	/** Sends the request with an optional body. */
	public void jsFunction_send(Object data) {
		sendData_.setLength(0);
		if (data != null && !(data instanceof org.mozilla.javascript.Undefined)) {
			sendData_.append(org.mozilla.javascript.Context.toString(data));
		}
		readyState_ = 2;
		AjaxManager.getInstance().sendWebRequest(this);
	}

	public int jsGet_readyState() {
		return readyState_;
	}

	public int jsGet_status() {
		return status_;
	}

	public String jsGet_statusText() {
		return statusText_;
	}

	public String jsGet_responseText() {
		return responseText_ != null ? new String(responseText_) : "";
	}

	public Object jsGet_onreadystatechange() {
		return callBackFun_;
	}

	public void jsSet_onreadystatechange(Object fn) {
		callBackFun_ = fn instanceof Function ? (Function) fn : null;
	}

	public boolean jsGet_showProgress() {
		return isShowProgress_;
	}

	public void jsSet_showProgress(boolean show) {
		isShowProgress_ = show;
	}

	@Override
	public String getClassName() {
		return "XMLHttpRequest";
	}
}
