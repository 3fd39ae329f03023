package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.export.weixin.ExmobiSdkWeixinEngine;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * The WeixinInfo script object: shares to WeChat through {@link ExmobiSdkWeixinEngine} and is
 * itself handed to the callback of the kind sent (sendType 0 text, 1 several images, 2 image,
 * 3 web page), with the answer in result (0 success).
 */
public class JSWeixinInfo extends ScriptableObject {

	private static final long serialVersionUID = -1092470116434101913L;

	public int sendType;

	public int result = -1;

	public Function onTextcallback;

	public Function multipleImageCallback;

	public Function onimagecallback;

	public Function webPageCallback;

	public JSWeixinInfo() {
	}

	/** Built with the WeChat app id as first argument. */
	public JSWeixinInfo(JSWindowValue window, Object[] args) {
		String appId = JSUtil2.getParamString(args, 0);
		ExmobiSdkWeixinEngine.init(window, appId != null ? appId : ExmobiSdkWeixinEngine.mAppid,
				GaeaManager.getAppContext());
	}

	public int jsGet_result() {
		return result;
	}

	public boolean jsFunction_isWeixinInstalled() {
		return ExmobiSdkWeixinEngine.isWeixinInstalled();
	}

	/** (text, flag 0 chat / 1 moments, callback) */
	public void jsFunction_sendText(Object[] args) {
		sendType = 0;
		onTextcallback = JSUtil2.getParamFunction(args, 2);
		ExmobiSdkWeixinEngine.sendText(JSUtil2.getParamString(args, 0), flag(args), this, null);
	}

	/** (image paths joined as the engine takes them, flag, callback) */
	public void jsFunction_sendMultipleImage(Object[] args) {
		sendType = 1;
		multipleImageCallback = JSUtil2.getParamFunction(args, 2);
		ExmobiSdkWeixinEngine.sendMultipleImage(JSUtil2.getParamString(args, 0), flag(args), this, null);
	}

	/** (image path, flag, callback) */
	public void jsFunction_sendImage(Object[] args) {
		sendType = 2;
		onimagecallback = JSUtil2.getParamFunction(args, 2);
		ExmobiSdkWeixinEngine.sendImage(JSUtil2.getParamString(args, 0), flag(args), this, null);
	}

	/** (url, flag, callback) */
	public void jsFunction_sendWebPage(Object[] args) {
		sendType = 3;
		webPageCallback = JSUtil2.getParamFunction(args, 2);
		ExmobiSdkWeixinEngine.sendWebPage(JSUtil2.getParamString(args, 0), flag(args), this, null);
	}

	private static Integer flag(Object[] args) {
		Integer flag = JSUtil2.getParamInteger(args, 1);
		return flag != null ? flag : Integer.valueOf(0);
	}

	@Override
	public String getClassName() {
		return "WeixinInfo";
	}
}
