package com.welmerex.gaea.client.html.activity;

import android.view.View;

/**
 * The signature screen's colour button: shows or hides the colour panel, unless the page fixed
 * the pen colour.
 */
class ColorSettingClickListener implements View.OnClickListener {
	final NewDocActivity activity;

	ColorSettingClickListener(NewDocActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.penColorFix) {
			return;
		}
		boolean show = activity.colorPanel.getVisibility() != View.VISIBLE;
		activity.paintSliderView.setVisibility(View.GONE);
		activity.colorPanel.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
