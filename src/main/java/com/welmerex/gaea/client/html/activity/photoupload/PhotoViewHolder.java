package com.welmerex.gaea.client.html.activity.photoupload;

import android.widget.ImageView;

/**
 * Views of one photo cell.
 */
class PhotoViewHolder {
	final PhotoGridAdapter adapter;

	ImageView imageView;

	ImageView checkBox;

	PhotoViewHolder(PhotoGridAdapter adapter) {
		this.adapter = adapter;
	}
}
