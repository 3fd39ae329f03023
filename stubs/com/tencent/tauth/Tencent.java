// Stand-in for the QQ SDK's Tencent entry point. It behaves as on a phone without QQ: nobody is
// signed in, and sign-in and share answer through the caller's listener that QQ is not installed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/** The app's handle on QQ: its session token, sign-in, sign-out and share to QQ. */
public class Tencent {
	private static final String NOT_INSTALLED = "QQ is not installed";
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final QQToken token;

	private Tencent(String appId) {
		this.token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public QQToken getQQToken() {
		return token;
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	/** Answers the listener, on the main thread, that QQ is not installed. */
	public int login(Activity activity, String scope, IUiListener listener) {
		postNotInstalled(listener);
		return -1;
	}

	public void logout(Context context) {
		token.clear();
	}

	/** Answers the listener, on the main thread, that QQ is not installed. */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		postNotInstalled(listener);
	}

	/**
	 * Reads the JSON response QQ puts in its result intent ("key_response") and hands it to the
	 * listener; without one the call counts as cancelled.
	 */
	public static boolean handleResultData(Intent data, IUiListener listener) {
		String response = data == null ? null : data.getStringExtra("key_response");
		if (response == null) {
			listener.onCancel();
			return false;
		}
		try {
			listener.onComplete(new JSONObject(response));
		} catch (JSONException e) {
			listener.onError(new UiError(-4, "bad response", response));
		}
		return true;
	}

	static void postNotInstalled(final IUiListener listener) {
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onError(new UiError(-1, NOT_INSTALLED, null));
			}
		});
	}
}
