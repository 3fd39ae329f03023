package com.welmerex.gaea.client.html.activity.photoupload;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one album cell.
 */
class BucketViewHolder {
	final BucketAdapter adapter;

	ImageView imageView;

	ImageView selectedIcon;

	TextView nameView;

	BucketViewHolder(BucketAdapter adapter) {
		this.adapter = adapter;
	}
}
