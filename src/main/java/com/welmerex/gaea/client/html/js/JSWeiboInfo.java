package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.HtmlPage2;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * The WeiboInfo script object: shares text to Weibo through the Weibo SDK (a stand-in here, see
 * stubs/) and hands the outcome to the script's callback: 0 sent, -1 failed, or the values of an
 * authorisation or binding answer.
 */
public class JSWeiboInfo extends ScriptableObject {

	private static final long serialVersionUID = 2978125436309744871L;

	/** The share handle of the running share, made with the app key. */
	public static IWeiboShareAPI mWeiboShareAPI;

	/** The object whose share or authorisation is running; activity answers go to it. */
	public static JSWeiboInfo weiboInfo;

	private JSWindowValue window_;

	private Function callback_;

	public JSWeiboInfo() {
	}

	public JSWeiboInfo(JSWindowValue window, Object[] args) {
		this.window_ = window;
	}

	/** (app key, text, callback): the callback gets 0 when sent, -1 when not. */
	public void jsFunction_share(Object[] args) {
		String appKey = JSUtil2.getParamString(args, 0);
		callback_ = JSUtil2.getParamFunction(args, 2);
		weiboInfo = this;
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(GaeaManager.getAppContext(), appKey);
		HtmlPage2 page = window_ != null ? window_.getPageWindow() : null;
		Activity activity = page != null ? page.getActivity() : null;
		if (activity instanceof GaeaAndroid) {
			((GaeaAndroid) activity).setWeiboInfo(this);
		}
		if (!mWeiboShareAPI.isWeiboAppInstalled() || !mWeiboShareAPI.registerApp()) {
			WeiboSendCallBack(-1);
		}
	}

	/** The share answer: 0 sent, -1 failed or cancelled. */
	public void WeiboSendCallBack(int result) {
		callBack(Integer.valueOf(result));
	}

	/** The authorisation answer (request 1920): its values as an object. */
	public void WeiboCallBack(Bundle values) {
		callBack(JScript.parseJson(toJson(values)));
	}

	/** The account binding answer (request 1921): its values as an object. */
	public void WeiboBindCallBack(Bundle values) {
		callBack(JScript.parseJson(toJson(values)));
	}

	private void callBack(Object value) {
		JScript js = window_ != null ? window_.getScript() : null;
		if (js != null && callback_ != null) {
			js.callUIJSFunction(callback_, new Object[] { value });
		}
	}

	private static String toJson(Bundle values) {
		JSONObject json = new JSONObject();
		if (values != null) {
			for (String key : values.keySet()) {
				try {
					Object v = values.get(key);
					json.put(key, v != null ? v.toString() : "");
				} catch (JSONException e) {
					// a key JSONObject refuses is left out
				}
			}
		}
		return json.toString();
	}

	@Override
	public String getClassName() {
		return "WeiboInfo";
	}
}
