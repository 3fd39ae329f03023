/*
 * Wraps the Tencent QQ SDK in static methods for login, logout, user-info lookup and sharing, and
 * reports every result as a JSON string to a bridge class looked up by name at run time. setAppId
 * and setContext must run before init or login, because the one shared Tencent instance is built
 * from them. Login results pass from the SDK, or from onActivityResult, through loginListener into
 * initOpenidAndToken, which reports errCode 0 through loginRsp. Failures report errCode -1. Share
 * results take their own path through qqShareListener to shareQQMessageRsp.
 */
package com.welmerex.client.gaea.exmobiqqsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

// 封装QQ SDK的方法
public class SdkQQEngine {

	/**
	 * Stored as an Activity because login, logout and sharing need one, so setContext throws
	 * ClassCastException for any other kind of Context.
	 */
	public static Activity mContext;
	public static String mAppid;
	public static Tencent mTencent;
	private static UserInfo mInfo = null;
	private static String appName = "";

	public static void setAppId(String app_id) {
		mAppid = app_id;
	}

	public static void setContext(Context context) {
		mContext = (Activity) context;
	}

	public static void setAppName(String app_name) {
		appName = app_name;
	}

	/**
	 * 初始化
	 */
	public static void init() {
		// The instance is created only once, so a later setAppId has no effect on it.
		if (mTencent == null) {
			mTencent = Tencent.createInstance(mAppid,
					mContext.getApplicationContext());
		}
	}

	/**
	 * 登录实现
	 */
	public static void login(String scope) {

		if (mTencent == null) {
			mTencent = Tencent.createInstance(mAppid,
					mContext.getApplicationContext());
		}

		// With a valid session no login UI opens and no callback fires, so that call produces no
		// loginRsp.
		if (!mTencent.isSessionValid()) {
			mTencent.login(mContext, scope, loginListener);
		}
	}

	/**
	 * 判断是否已经登录
	 * 
	 * @return
	 */
	public static boolean isLogin() {
		if (mTencent != null)
			return mTencent.isSessionValid();
		else
			return false;
	}

	/**
	 * 返回登录接口的结果
	 * 
	 * @param str
	 */
	public static void loginRsp(String str) {
		// The bridge method is looked up on every call. The Class passed to invoke is ignored when
		// the target is static. Any failure, such as a missing class or method, is only printed,
		// and the result is dropped.
		try {
			String cls = "com.welmerex.gaea.export.qq.ExmobiSdkQQEngine";
			// 透过类名取得类别
			Class<?> c = Class.forName(cls);
			// 取得类别的Method instance
			Method m = c.getMethod("onLoginResp", new Class[] { String.class });
			m.setAccessible(true);
			// 存取权限设为true
			m.invoke(c, str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取登录用户的信息
	 * 
	 * @param str
	 */
	public static void getUserInfoRsp(String str) {
		try {
			String cls = "com.welmerex.gaea.export.qq.ExmobiSdkQQEngine";
			// 透过类名取得类别
			Class<?> c = Class.forName(cls);
			// 取得类别的Method instance
			Method m = c.getMethod("getUserInfoResp",
					new Class[] { String.class });
			m.setAccessible(true);
			// 存取权限设为true
			m.invoke(c, str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据后台的access_token和openid设置
	 * 
	 * @param jsonObject
	 */
	public static void initOpenidAndToken(JSONObject jsonObject) {
		try {
			Tencent mTencent = Tencent.createInstance(mAppid, mContext);
			// getString throws if any of the three keys is absent, and the empty catch then ends
			// the method without calling loginRsp.
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			// The session is set only when all three values are non-empty, but errCode 0 is sent
			// either way. For example, an empty openid skips setOpenId yet still reports openId
			// "".
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}

			JSONObject userInfo = new JSONObject();
			userInfo.put("errCode", 0);
			userInfo.put("token", token);
			userInfo.put("openId", openId);
			userInfo.put("expires", expires);
			SdkQQEngine.loginRsp(userInfo.toString());
		} catch (Exception e) {
		}
	}

	/**
	 * 注销实现
	 */
	public static void logout() {
		if (mTencent != null) {
			mTencent.logout(mContext);
		}
	}

	/**
	 * 返回登录结果
	 */

	static IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:"
					+ SystemClock.elapsedRealtime());
			initOpenidAndToken(values);
		}
	};

	/**
	 * 检测是否获得了openId和token
	 * 
	 * @return
	 */
	public static boolean ready(Context context) {
		boolean ready;
		if (mTencent == null) {
			ready = false;
		} else {
			// A toast appears only when an instance exists but has no valid session or no openId.
			// A null instance returns false without a toast.
			ready = mTencent.isSessionValid()
					&& mTencent.getQQToken().getOpenId() != null;
			if (!ready)
				// 判断是否获得了OpenId和Token
				Toast.makeText(context, "login and get openId first, please!",
						Toast.LENGTH_SHORT).show();
		}
		return ready;
	}

	public static void onActivityResult(Integer requestCode,
			Integer resultCode, Intent data) {
		// The Integer arguments unbox here, so a null argument throws NullPointerException. The
		// share check below runs independently of the login branch.
		if (requestCode == 10100) {
			if (resultCode == 10101) {
				Tencent.handleResultData(data, loginListener);
			}
		} else if (requestCode == 10102) {
			resultCode.intValue();
		}
		if (requestCode == 10103) {
			if (resultCode == Activity.RESULT_OK) { // 分享完毕
				Tencent.handleResultData(data, qqShareListener);
			}
		}
	}

	/**
	 * 获取用户信息
	 * 
	 * @param param
	 */
	public static void getUserInfo(String param) {
		// mTencent must already exist, or getQQToken throws, so call init or login first.
		if (mInfo == null) {
			mInfo = new UserInfo(mContext, mTencent.getQQToken());
		}

		// Without a session and an openId, nothing is requested and no response is sent.
		if (ready(mContext)) {
			mInfo.getUserInfo(new BaseUIListener(mContext, "get_simple_userinfo"));
		}
	}

	/**
	 * 分享到QQ
	 */
	static private int mExtarFlag = 0x00;
	/**
	 * shareType holds the req_type picked from shareqqType, and mExtarFlag collects the cflag bits
	 * for a single share.
	 */
	private static int shareType = 1;

	public static void shareQQMessage(String text, String imgUrl,
			Integer shareqqType, String title, String url, String description) {
		/* 分享的内容 */
		final Bundle params = new Bundle();
		// shareqqType 1 sends a local image path with req_type 5, 2 sends a remote image with
		// req_type 1, and any other value sends a remote image plus audio_url with req_type 2.
		// shareqqType and text must be non-null, since both are dereferenced.
		if (shareqqType == 1) {
			params.putString("imageLocalUrl", imgUrl);
			shareType = 5;
		} else if (shareqqType == 2) {
			params.putString("imageUrl", imgUrl);
			shareType = 1;
		} else {
			params.putString("imageUrl", imgUrl);
			params.putString("audio_url", url);
			shareType = 2;
		}
		// Example: text "QFriend" gives cflag 2 and any other text gives 1. The reset after
		// shareToQQ stops the bit from carrying into the next share.
		if (text.equals("QFriend")) {
			mExtarFlag |= 2;
		} else {
			mExtarFlag |= 1;
		}
		// Optional keys are added only when non-empty, so null and "" both leave the key out.
		if (url != null && url.length() > 0)
			params.putString("targetUrl", url);
		if (description != null && description.length() > 0)
			params.putString("summary", description);
		if (title != null && title.length() > 0)
			params.putString("title", title);
		if (appName != null && appName.length() > 0)
			params.putString("appName", appName);
		params.putInt("req_type", shareType);
		params.putInt("cflag", mExtarFlag);
		mTencent.shareToQQ(mContext, params, qqShareListener);
		mExtarFlag = 0;
	}

	/**
	 * 返回分享的结果
	 */
	public static void shareQQMessageRsp(int errCode, String msg) {
		// Uses the same name-based dispatch as loginRsp and sends {errCode, errMsg}: 0 on
		// completion, -1 on cancel or error.
		try {
			JSONObject userInfo = new JSONObject();
			userInfo.put("errCode", errCode);
			userInfo.put("errMsg", msg);

			String cls = "com.welmerex.gaea.export.qq.ExmobiSdkQQEngine";
			// 透过类名取得类别
			Class<?> c = Class.forName(cls);
			// 取得类别的Method instance
			Method m = c.getMethod("shareQQMessageResp",
					new Class[] { String.class });
			m.setAccessible(true);
			// 存取权限设为true
			m.invoke(c, userInfo.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			shareQQMessageRsp(-1, "onCancel");
		}

		@Override
		public void onError(UiError e) {
			shareQQMessageRsp(-1, e.errorMessage);
		}

		@Override
		public void onComplete(Object arg0) {
			shareQQMessageRsp(0, "");
		}

	};

	public static class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// A null response and an empty JSON object are both reported as errCode -1 through
			// loginRsp.
			if (null == response) {
				doError(-1);
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				doError(-1);
				return;
			}
			// A non-null response must be a JSONObject. loginListener overrides doComplete to
			// store the session instead of forwarding the raw response.
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {
			SdkQQEngine.loginRsp(values.toString());
		}

		@Override
		public void onError(UiError e) {
			doError(-1);
		}

		protected void doError(int e) {
			JSONObject userInfo = new JSONObject();
			try {
				userInfo.put("errCode", e);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			SdkQQEngine.loginRsp(userInfo.toString());
		}

		@Override
		public void onCancel() {
			doError(-1);
		}
	}

}
