// Stand-in for the WeChat SDK's SendAuth: the sign-in (auth code) request and its response.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Asking WeChat for an auth code for the given scope. */
public class SendAuth {
	/** An auth request: scope and the caller's state, handed back in the response. */
	public static class Req extends BaseReq {
		public String scope;
		public String state;

		public int getType() {
			return 1;
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString("_wxapi_sendauth_req_scope", scope);
			bundle.putString("_wxapi_sendauth_req_state", state);
		}
	}

	/** The answer: the auth code when granted, and the request's state. */
	public static class Resp extends BaseResp {
		public String code;
		public String state;

		public int getType() {
			return 1;
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			code = bundle.getString("_wxapi_sendauth_resp_token");
			state = bundle.getString("_wxapi_sendauth_resp_state");
		}
	}
}
