// Stand-in for the WeChat SDK's WXAPIFactory. The handle it makes behaves as on a phone without
// WeChat: nothing is installed, and each request is answered "cancelled" through the app's own
// WXEntryActivity, the way WeChat hands answers back.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/** Makes the app's WeChat handle. */
public class WXAPIFactory {
	private static final String NOT_INSTALLED = "WeChat is not installed";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(context.getApplicationContext() != null
				? context.getApplicationContext() : context, appId);
	}

	/** The handle: not installed, API level 0, requests answered as cancelled. */
	private static class StandInApi implements IWXAPI {
		private final Context context;
		private String appId;
		private boolean registered;

		StandInApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		public boolean registerApp(String id) {
			appId = id;
			registered = false;
			return registered;
		}

		public void unregisterApp() {
			registered = false;
		}

		public boolean isWXAppInstalled() {
			return false;
		}

		public int getWXAppSupportAPI() {
			return 0;
		}

		/**
		 * Answers auth and share requests with a cancelled response delivered to the app's
		 * wxapi.WXEntryActivity; other requests (payment) have no entry screen and are refused.
		 */
		public boolean sendReq(BaseReq req) {
			BaseResp resp;
			if (req instanceof SendAuth.Req) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.state = ((SendAuth.Req) req).state;
				resp = auth;
			} else if (req instanceof SendMessageToWX.Req) {
				resp = new SendMessageToWX.Resp();
			} else {
				return false;
			}
			resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
			resp.errStr = NOT_INSTALLED;
			resp.transaction = req.transaction;
			Bundle extras = new Bundle();
			resp.toBundle(extras);
			if (resp instanceof SendAuth.Resp) {
				extras.putString("_wxapi_sendauth_resp_state", ((SendAuth.Resp) resp).state);
			}
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(context.getPackageName(),
					context.getPackageName() + ".wxapi.WXEntryActivity"));
			intent.putExtras(extras);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (RuntimeException e) {
				return false;
			}
			return true;
		}

		/** Reads a response this handle put in the intent and hands it to the handler. */
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null || !extras.containsKey("_wxapi_baseresp_errcode")) {
				return false;
			}
			BaseResp resp;
			if (extras.getInt("_wxapi_command_type") == 1) {
				resp = new SendAuth.Resp();
			} else {
				resp = new SendMessageToWX.Resp();
			}
			resp.fromBundle(extras);
			handler.onResp(resp);
			return true;
		}
	}
}
