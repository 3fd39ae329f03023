// Stand-in for the Weibo SDK's WeiboShareSDK. The handle it makes behaves as on a phone without
// Weibo: it is not installed, registration fails, and only answers already in an intent are
// handed on.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Factory of {@link IWeiboShareAPI} handles. */
public class WeiboShareSDK {
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new StandInApi(appKey);
	}

	/** The handle of an absent Weibo client. */
	private static class StandInApi implements IWeiboShareAPI {
		private final String appKey;

		StandInApi(String appKey) {
			this.appKey = appKey;
		}

		public boolean isWeiboAppInstalled() {
			return false;
		}

		public boolean registerApp() {
			return false;
		}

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
}
