// Stand-in for the Weibo SDK's IWeiboShareAPI: the app's handle on Weibo sharing.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

/** Whether Weibo is there, registering the app, and reading share answers from an intent. */
public interface IWeiboShareAPI {
	boolean isWeiboAppInstalled();

	boolean registerApp();

	/** Hands the share answer carried by the intent, if any, to the handler. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
