package com.welmerex.client.gaea.exmobiqqsdk;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener of a QQ open-API request (such as "get_simple_userinfo"); it hands the answer, or an
 * error code and message, back to the script side through SdkQQEngine.getUserInfoRsp.
 */
public class BaseUIListener implements IUiListener {
	private Context mContext;
	private String mScope;

	public BaseUIListener(Context context, String scope) {
		this.mContext = context;
		this.mScope = scope;
	}

	@Override
	public void onComplete(Object response) {
		SdkQQEngine.getUserInfoRsp(String.valueOf(response));
	}

	@Override
	public void onError(UiError e) {
		sendError(e.errorCode, e.errorMessage);
	}

	@Override
	public void onCancel() {
		sendError(-1, "onCancel");
	}

	private void sendError(int errCode, String errMsg) {
		JSONObject error = new JSONObject();
		try {
			error.put("errCode", errCode);
			error.put("errMsg", errMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SdkQQEngine.getUserInfoRsp(error.toString());
	}
}
