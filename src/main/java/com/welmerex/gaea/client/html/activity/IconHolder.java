package com.welmerex.gaea.client.html.activity;

import android.widget.ImageView;

/**
 * Row views of TransitionIconAdapter, with the icon and pressed icon of the row.
 */
class IconHolder {
	ImageView image;
	int icon;
	int clickIcon;
}
