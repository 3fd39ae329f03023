package com.welmerex.gaea.client.nativeapp.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one row of the mark list, kept as the row's tag.
 */
class MarkViewHolder {
	final AppMarkAdapter adapter;
	RelativeLayout itemLayout;
	ImageView logoImage;
	ImageView tipImage;
	TextView nameText;
	TextView contentText;

	MarkViewHolder(AppMarkAdapter adapter) {
		this.adapter = adapter;
	}
}
