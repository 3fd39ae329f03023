// Stand-in for the Weibo SDK's BaseResponse: the answer to a share request.
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

/** Error code (0 done, 1 cancelled, 2 failed) and message of a Weibo share. */
public class BaseResponse {
	public int errCode;
	public String errMsg;
	public String transaction;

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("_weibo_resp_errcode");
		errMsg = bundle.getString("_weibo_resp_errstr");
		transaction = bundle.getString("_weibo_transaction");
	}
}
