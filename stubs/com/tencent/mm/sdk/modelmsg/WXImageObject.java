// Stand-in for the WeChat SDK's WXImageObject: the picture of an image share, as bytes or a URL.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** An image message's content: the image compressed to bytes, or its URL. */
public class WXImageObject implements WXMediaMessage.IMediaObject {
	public byte[] imageData;
	public String imageUrl;

	public WXImageObject() {
	}

	/** Keeps the bitmap as JPEG bytes. */
	public WXImageObject(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		this.imageData = out.toByteArray();
	}

	public boolean checkArgs() {
		return (imageData != null && imageData.length > 0)
				|| (imageUrl != null && imageUrl.length() > 0);
	}
}
