package com.welmerex.gaea.client.html.activity;

import android.widget.ImageView;

/**
 * Views of one cell of the camera album grid.
 */
class ViewHolder {
	final CameraAlbumAdapter adapter;

	ImageView imageView;

	ImageView checkBox;

	ViewHolder(CameraAlbumAdapter adapter) {
		this.adapter = adapter;
	}
}
