package com.welmerex.gaea.client.html.activity.photoupload;

import java.io.Serializable;

/**
 * One photo of the media store: its file, its thumbnail file (may be null) and whether it is
 * picked. Serializable because the album screen hands a bucket's list to the grid screen.
 */
public class PhotoItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String path;

	public String thumbPath;

	public boolean selected;
}
