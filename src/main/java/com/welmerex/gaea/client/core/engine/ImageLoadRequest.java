package com.welmerex.gaea.client.core.engine;

import com.welmerex.gaea.client.core.event.AppOpenRequest;

/**
 * Asks the data manager to fetch an image of an album; tag and lParam tell the listener which
 * photo and field the answer fills.
 */
public class ImageLoadRequest extends AppOpenRequest {
	public Object clientInfo;
	public int lParam;

	public ImageLoadRequest(String url, int type) {
		super(url, type);
	}
}
