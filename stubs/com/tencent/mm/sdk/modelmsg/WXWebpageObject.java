// Stand-in for the WeChat SDK's WXWebpageObject: the link of a web page share.
package com.tencent.mm.sdk.modelmsg;

/** A web page message's content. */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	public boolean checkArgs() {
		return webpageUrl != null && webpageUrl.length() > 0;
	}
}
