// Stand-in for the Weibo SDK's IWeiboHandler: where share answers are delivered.
package com.sina.weibo.sdk.api.share;

/** Handlers for what Weibo hands back to the app. */
public interface IWeiboHandler {
	/** Receives the answer to a share request. */
	interface Response {
		void onResponse(BaseResponse response);
	}
}
