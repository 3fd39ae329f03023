// Stand-in for the WeChat SDK's WXTextObject: the text of a text share.
package com.tencent.mm.sdk.modelmsg;

/** A text message's content. */
public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;

	public boolean checkArgs() {
		return text != null && text.length() > 0;
	}
}
