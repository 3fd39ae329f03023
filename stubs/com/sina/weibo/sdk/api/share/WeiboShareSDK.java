// Stand-in for the Weibo SDK's WeiboShareSDK: makes the app's share handle.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

/** Factory of {@link IWeiboShareAPI} handles. */
public class WeiboShareSDK {
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI(appKey);
	}
}
