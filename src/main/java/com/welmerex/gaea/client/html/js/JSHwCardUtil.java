package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.html.HtmlPage2;

import java.io.File;
import java.lang.reflect.Method;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * The HwCardUtil script object: photographs an identity card (request 1998) or a business card
 * (1999) and reads it with the card recognition plug-in SDK when the build carries it (loaded by
 * name, as the export engines load theirs). The callback gets the SDK's JSON answer, or
 * {result:false, path} when nothing could be read.
 */
public class JSHwCardUtil extends ScriptableObject {

	private static final long serialVersionUID = 3355106316393633218L;

	private static final String SDK = "com.welmerex.sdk.hwcard.ExmobiSdkHwCard";

	/** The reading waiting for its photo, and the photo's file. */
	private static JSHwCardUtil pending;
	private static String photoPath;

	private JSWindowValue window_;

	private Function callback_;

	public JSHwCardUtil() {
	}

	public JSHwCardUtil(JSWindowValue window, Object[] args) {
		this.window_ = window;
	}

	/** (callback) */
	public boolean jsFunction_decodeIdCard(Object[] args) {
		return start(JSUtil2.getParamFunction(args, 0), 1998);
	}

	/** (callback) */
	public boolean jsFunction_decodeNameCard(Object[] args) {
		return start(JSUtil2.getParamFunction(args, 0), 1999);
	}

	private boolean start(Function callback, int requestCode) {
		callback_ = callback;
		HtmlPage2 page = window_ != null ? window_.getPageWindow() : null;
		Activity activity = page != null ? page.getActivity() : null;
		if (activity == null) {
			return false;
		}
		File dir = new File(AppConfig2.getFileRootPath() + "data/tmp/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		photoPath = new File(dir, "card" + System.currentTimeMillis() + ".jpg").getPath();
		pending = this;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
		activity.startActivityForResult(intent, requestCode);
		return true;
	}

	/** The identity card photo is back. */
	public static void startDecodeIdCard(Intent data) {
		decode("decodeIdCard");
	}

	/** The business card photo is back. */
	public static void startDecodeNameCard(Intent data) {
		decode("decodeNameCard");
	}

	private static void decode(String method) {
		JSHwCardUtil util = pending;
		String path = photoPath;
		pending = null;
		if (util == null) {
			return;
		}
		String json = null;
		if (path != null && new File(path).exists()) {
			try {
				Class<?> clazz = Class.forName(SDK);
				Method m = clazz.getMethod(method, String.class);
				Object obj = m.invoke(null, path);
				json = obj != null ? obj.toString() : null;
			} catch (Exception e) {
				Log.e("JSHwCardUtil", method + "(): " + e);
			}
		}
		if (json == null) {
			org.json.JSONObject fail = new org.json.JSONObject();
			try {
				fail.put("result", false);
				fail.put("path", path != null ? path : "");
			} catch (org.json.JSONException e) {
				return;
			}
			json = fail.toString();
		}
		JScript js = util.window_ != null ? util.window_.getScript() : null;
		if (js != null && util.callback_ != null) {
			js.callUIJSFunction(util.callback_, new Object[] { JScript.parseJson(json) });
		}
	}

	@Override
	public String getClassName() {
		return "HwCardUtil";
	}
}
