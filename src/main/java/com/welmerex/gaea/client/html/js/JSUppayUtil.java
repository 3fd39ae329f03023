package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.welmerex.gaea.client.html.HtmlPage2;

import java.lang.reflect.Method;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * The UppayUtil script object: starts a UnionPay payment through the UnionPay plug-in SDK when
 * the build carries it (loaded by name, as the export engines load their SDKs) and hands its
 * "pay_result" ("success", "fail" or "cancel") to the callback. Without the SDK the payment
 * fails at once.
 */
public class JSUppayUtil extends ScriptableObject {

	private static final long serialVersionUID = -5161066993009219584L;

	/** The payment waiting for its result (request 10). */
	public static JSUppayUtil uppInfo;

	private JSWindowValue window_;

	private Function callback_;

	public JSUppayUtil() {
	}

	public JSUppayUtil(JSWindowValue window, Object[] args) {
		this.window_ = window;
	}

	/** (trade number, mode "00" production / "01" test, callback) */
	public boolean jsFunction_startPay(Object[] args) {
		String tn = JSUtil2.getParamString(args, 0);
		String mode = JSUtil2.getParamString(args, 1);
		callback_ = JSUtil2.getParamFunction(args, 2);
		uppInfo = this;
		HtmlPage2 page = window_ != null ? window_.getPageWindow() : null;
		Activity activity = page != null ? page.getActivity() : null;
		int ret = -1;
		if (activity != null && tn != null) {
			try {
				Class<?> clazz = Class.forName("com.unionpay.UPPayAssistEx");
				Method method = clazz.getMethod("startPay", android.content.Context.class,
						String.class, String.class, String.class, String.class);
				Object obj = method.invoke(null, activity, null, null, tn, mode != null ? mode : "00");
				if (obj instanceof Integer) {
					ret = ((Integer) obj).intValue();
				}
			} catch (Exception e) {
				Log.e("JSUppayUtil", "startPay(): " + e);
			}
		}
		if (ret != 0) {
			answer("fail");
			return false;
		}
		return true;
	}

	/** The payment activity's answer. */
	public void UppCallBack(Intent data) {
		String result = data != null ? data.getStringExtra("pay_result") : null;
		answer(result != null ? result : "fail");
	}

	private void answer(String result) {
		JScript js = window_ != null ? window_.getScript() : null;
		if (js != null && callback_ != null) {
			js.callUIJSFunction(callback_, new Object[] { result });
		}
	}

	@Override
	public String getClassName() {
		return "UppayUtil";
	}
}
