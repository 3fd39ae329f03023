package com.welmerex.gaea.client.html.activity.photoupload;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Sets a grid photo once loaded, unless the recycled cell now shows another photo.
 */
class PhotoImageCallback implements ImageLoadCallback {
	final PhotoGridAdapter adapter;

	PhotoImageCallback(PhotoGridAdapter adapter) {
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
