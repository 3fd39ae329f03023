package com.welmerex.photoview.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of the page list popup.
 */
class PopupItemHolder {
	final PreviewPagePopup popup;

	TextView textView;

	ImageView imageView;

	PopupItemHolder(PreviewPagePopup popup) {
		this.popup = popup;
	}
}
