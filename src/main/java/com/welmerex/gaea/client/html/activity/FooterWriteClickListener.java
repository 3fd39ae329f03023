package com.welmerex.gaea.client.html.activity;

import android.view.View;

/**
 * The footer's pen button: shows or hides the pen size slider.
 */
class FooterWriteClickListener implements View.OnClickListener {
	final HandwritingActivity activity;

	FooterWriteClickListener(HandwritingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		boolean show = activity.paintSliderView.getVisibility() != View.VISIBLE;
		activity.hidePaintPanels();
		if (show) {
			activity.paintSliderView.setVisibility(View.VISIBLE);
		}
	}
}
