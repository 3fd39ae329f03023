package com.welmerex.gaea.client.core.data;

import com.welmerex.gaea.client.core.model.HandWritingInfo;

/**
 * A saved image as the image capture records it: the handwriting record of its file, with the time
 * it was taken.
 */
public class ImageRecord extends HandWritingInfo {
	public String timestamp;
}
