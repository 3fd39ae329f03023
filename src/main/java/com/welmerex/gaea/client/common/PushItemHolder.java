package com.welmerex.gaea.client.common;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the push message list, kept as the row's tag.
 */
class PushItemHolder {
	ImageView icon;
	ImageView tip;
	TextView title;
	TextView date;
}
