package com.welmerex.gaea.export.mechat;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reflective wrapper around the separately packaged customer-service chat SDK, in the manner of
 * the other export engines: without the SDK, init logs and the client carries on.
 */
public class ExmobiSdkMechatEngine {
	private static final String TAG = "ExmobiSdkMechatEngine";

	public static boolean init(Application application) {
		try {
			Class clazz = Class.forName("com.welmerex.gaea.sdk.mechat.SdkMechatEngine");
			Method method = clazz.getMethod("init", Context.class);
			method.setAccessible(true);
			Object obj = method.invoke(clazz, application);
			return obj instanceof Boolean ? (Boolean) obj : true;
		} catch (Exception e) {
			Log.e(TAG, "===== init fail====");
		}
		return false;
	}
}
