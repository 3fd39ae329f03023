package com.welmerex.gaea.client.nativeapp.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one cell of the app grid, kept as the cell's tag.
 */
class GridViewHolder {
	final GridAppAdapter adapter;
	RelativeLayout itemLayout;
	ImageView logoImage;
	TextView nameText;

	GridViewHolder(GridAppAdapter adapter) {
		this.adapter = adapter;
	}
}
