package com.welmerex.gaea.client.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

/** Thumbnails of photos, cropped to the requested size from the centre. */
public class ThumbnailUtil {

	/** A width by height thumbnail of the bitmap; null when there is no bitmap. */
	public static Bitmap createThumbnail(Bitmap source, int width, int height) {
		return source == null ? null : ThumbnailUtils.extractThumbnail(source, width, height);
	}
}
