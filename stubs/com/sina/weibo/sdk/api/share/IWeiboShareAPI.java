// Stand-in for the Weibo SDK's IWeiboShareAPI. It behaves as on a phone without Weibo: it is not
// installed, registration fails, and only answers already in an intent are handed on.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;
import android.os.Bundle;

/** The app's handle on Weibo sharing. */
public class IWeiboShareAPI {
	private final String appKey;

	IWeiboShareAPI(String appKey) {
		this.appKey = appKey;
	}

	public boolean isWeiboAppInstalled() {
		return false;
	}

	public boolean registerApp() {
		return false;
	}

	/** Hands the share answer carried by the intent, if any, to the handler. */
	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras == null || !extras.containsKey("_weibo_resp_errcode")) {
			return false;
		}
		BaseResponse response = new BaseResponse();
		response.fromBundle(extras);
		handler.onResponse(response);
		return true;
	}
}
