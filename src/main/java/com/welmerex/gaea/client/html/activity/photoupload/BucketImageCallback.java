package com.welmerex.gaea.client.html.activity.photoupload;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Sets an album cover once loaded, unless the recycled cell now shows another album.
 */
class BucketImageCallback implements ImageLoadCallback {
	final BucketAdapter adapter;

	BucketImageCallback(BucketAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void imageLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
		if (imageView != null && bitmap != null) {
			String path = (String) params[0];
			if (path != null && path.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
