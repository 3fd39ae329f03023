// Stand-in for the QQ SDK's UserInfo: fetching the signed-in user's profile. Without QQ nobody is
// signed in, so the request answers through the listener with an error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** Asks for the profile of the user the token belongs to. */
public class UserInfo {
	private final QQToken token;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/** Answers the listener, on the main thread, that no user is signed in to QQ. */
	public void getUserInfo(final IUiListener listener) {
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onError(new UiError(-1, token.isSessionValid()
						? "QQ is not installed" : "not signed in", null));
			}
		});
	}
}
