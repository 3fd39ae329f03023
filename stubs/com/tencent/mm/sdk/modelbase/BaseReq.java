// Stand-in for the WeChat SDK's BaseReq: a request the app sends to WeChat (or WeChat to the app).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/** The common part of every request: its transaction id and its command type. */
public abstract class BaseReq {
	public String transaction;
	public String openId;

	/** The command type: 1 auth, 2 send message, 3 get message, 4 show message, 5 pay. */
	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt("_wxapi_command_type", getType());
		bundle.putString("_wxapi_basereq_transaction", transaction);
		bundle.putString("_wxapi_basereq_openid", openId);
	}

	public void fromBundle(Bundle bundle) {
		transaction = bundle.getString("_wxapi_basereq_transaction");
		openId = bundle.getString("_wxapi_basereq_openid");
	}
}
