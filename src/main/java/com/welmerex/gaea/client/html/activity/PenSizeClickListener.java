package com.welmerex.gaea.client.html.activity;

import android.view.View;

/**
 * The signature screen's pen size button: shows or hides the pen size slider.
 */
class PenSizeClickListener implements View.OnClickListener {
	final NewDocActivity activity;

	PenSizeClickListener(NewDocActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		boolean show = activity.paintSliderView.getVisibility() != View.VISIBLE;
		activity.colorPanel.setVisibility(View.GONE);
		activity.paintSliderView.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
