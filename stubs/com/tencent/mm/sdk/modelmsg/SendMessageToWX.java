// Stand-in for the WeChat SDK's SendMessageToWX: the share request and its response.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Sharing a message to a chat (session) or to the timeline. */
public class SendMessageToWX {
	/** A share: the message and where it goes. */
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		public int getType() {
			return 2;
		}
	}

	/** The answer to a share. */
	public static class Resp extends BaseResp {
		public int getType() {
			return 2;
		}
	}
}
