package com.welmerex.gaea.client.html.activity;

import android.view.View;

/**
 * The footer's colour button: shows or hides the colour panel.
 */
class FooterColorClickListener implements View.OnClickListener {
	final HandwritingActivity activity;

	FooterColorClickListener(HandwritingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		boolean show = activity.colorPanel.getVisibility() != View.VISIBLE;
		activity.hidePaintPanels();
		if (show) {
			activity.colorPanel.setVisibility(View.VISIBLE);
		}
	}
}
