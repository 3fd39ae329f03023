// Stand-in for the WeChat SDK's WXMediaMessage: the message a share request carries.
package com.tencent.mm.sdk.modelmsg;

/** Title, description, thumbnail bytes and the media object (text, image or web page) of a share. */
public class WXMediaMessage {
	/** The content of a message: text, image or web page. */
	public interface IMediaObject {
		/** Whether the object holds what it needs to be sent. */
		boolean checkArgs();
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
