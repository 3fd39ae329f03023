package com.welmerex.gaea.client.nativeapp.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one row of the local app list, kept as the row's tag.
 */
class LocalAppViewHolder {
	final LocalAppAdapter adapter;
	RelativeLayout itemLayout;
	ImageView logoImage;
	TextView nameText;
	TextView versionText;
	ImageView moreButton;
	TextView downloadText;
	TextView removeText;
	LinearLayout operateLayout;
	ImageView installImage;
	ImageView deleteImage;
	ImageView detailImage;

	LocalAppViewHolder(LocalAppAdapter adapter) {
		this.adapter = adapter;
	}
}
