package com.welmerex.gaea.client.html.activity;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Puts an album image loaded in the background into the grid cell that still shows its url.
 */
class ImageLoadCallback {
	final CameraAlbumAdapter adapter;

	ImageLoadCallback(CameraAlbumAdapter adapter) {
		this.adapter = adapter;
	}

	void imageLoaded(Drawable drawable, String imageUrl) {
		if (adapter.albumActivity.gridView == null || drawable == null) {
			return;
		}
		ImageView imageView = (ImageView) adapter.albumActivity.gridView
				.findViewWithTag(imageUrl);
		if (imageView != null) {
			imageView.setImageDrawable(drawable);
		}
	}
}
