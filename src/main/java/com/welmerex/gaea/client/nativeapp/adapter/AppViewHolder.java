package com.welmerex.gaea.client.nativeapp.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one row of the app list, kept as the row's tag.
 */
class AppViewHolder {
	final AppListAdapter adapter;
	RelativeLayout itemLayout;
	ImageView logoImage;
	TextView nameText;
	TextView versionText;
	LinearLayout operateLayout;
	LinearLayout installLine;
	LinearLayout deleteLine;
	LinearLayout detailLine;
	ImageView installImage;
	ImageView deleteImage;
	ImageView detailImage;
	ImageView moreButton;
	TextView downloadText;
	TextView removeText;

	AppViewHolder(AppListAdapter adapter) {
		this.adapter = adapter;
	}
}
