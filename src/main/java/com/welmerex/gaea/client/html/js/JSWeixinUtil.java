package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.export.weixin.ExmobiSdkWeixinEngine;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * The WeixinUtil script object: shares text, an image or a web page to WeChat through
 * {@link ExmobiSdkWeixinEngine}; the answer ({errCode, errMsg}) goes to the callback of the kind
 * sent (sendType 0 text, 1 image, 2 web page).
 */
public class JSWeixinUtil extends ScriptableObject {

	private static final long serialVersionUID = 4422140315926315370L;

	public int sendType;

	public Function onTextcallback;

	public Function onimagecallback;

	public Function webPageCallback;

	public JSWeixinUtil() {
	}

	/** Built with the WeChat app id as first argument. */
	public JSWeixinUtil(JSWindowValue window, Object[] args) {
		String appId = JSUtil2.getParamString(args, 0);
		ExmobiSdkWeixinEngine.init(window, appId != null ? appId : ExmobiSdkWeixinEngine.mAppid,
				GaeaManager.getAppContext());
	}

	public boolean jsFunction_isWeixinInstalled() {
		return ExmobiSdkWeixinEngine.isWeixinInstalled();
	}

	/** (text, flag 0 chat / 1 moments, callback) */
	public void jsFunction_sendText(Object[] args) {
		sendType = 0;
		onTextcallback = JSUtil2.getParamFunction(args, 2);
		ExmobiSdkWeixinEngine.sendText(JSUtil2.getParamString(args, 0), flag(args), null, this);
	}

	/** (image path, flag, callback) */
	public void jsFunction_sendImage(Object[] args) {
		sendType = 1;
		onimagecallback = JSUtil2.getParamFunction(args, 2);
		ExmobiSdkWeixinEngine.sendImage(JSUtil2.getParamString(args, 0), flag(args), null, this);
	}

	/** (url, flag, callback) */
	public void jsFunction_sendWebPage(Object[] args) {
		sendType = 2;
		webPageCallback = JSUtil2.getParamFunction(args, 2);
		ExmobiSdkWeixinEngine.sendWebPage(JSUtil2.getParamString(args, 0), flag(args), null, this);
	}

	private static Integer flag(Object[] args) {
		Integer flag = JSUtil2.getParamInteger(args, 1);
		return flag != null ? flag : Integer.valueOf(0);
	}

	@Override
	public String getClassName() {
		return "WeixinUtil";
	}
}
