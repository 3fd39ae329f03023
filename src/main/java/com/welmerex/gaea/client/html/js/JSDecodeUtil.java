package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.HtmlPage2;

import decode.CaptureActivity;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * The DecodeUtil script object: opens the barcode scanner (request 1909) and hands what it
 * reads to the callback, see {@link JSDecodeHolder}.
 */
public class JSDecodeUtil extends ScriptableObject {

	private static final long serialVersionUID = 2066013837453301771L;

	/** The scan now waiting for its result; the scanner answers it directly. */
	public static JSDecodeHolder jsDecodeHolder;

	private JSWindowValue window_;

	public JSDecodeUtil() {
	}

	public JSDecodeUtil(JSWindowValue window, Object[] args) {
		this.window_ = window;
	}

	/** (callback): starts a scan. */
	public boolean jsFunction_scan(Object[] args) {
		Function callback = JSUtil2.getParamFunction(args, 0);
		HtmlPage2 page = window_ != null ? window_.getPageWindow() : null;
		Activity activity = page != null ? page.getActivity() : null;
		if (activity == null) {
			return false;
		}
		jsDecodeHolder = new JSDecodeHolder(window_.getScript(), callback);
		if (activity instanceof GaeaAndroid) {
			((GaeaAndroid) activity).setDecodeHolder(jsDecodeHolder);
		}
		activity.startActivityForResult(new Intent(activity, CaptureActivity.class).putExtra("ScannerctrlId", 1909), 1909);
		return true;
	}

	@Override
	public String getClassName() {
		return "DecodeUtil";
	}
}
