// Stand-in for the WeChat SDK's ShowMessageFromWX: WeChat asking the app to show a message.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** The request WeChat sends for the app to show a message. */
public class ShowMessageFromWX {
	/** The message to show. */
	public static class Req extends BaseReq {
		public WXMediaMessage message;

		public int getType() {
			return 4;
		}
	}
}
