package com.welmerex.gaea.client.html.activity;

import android.view.View;

/**
 * The signature screen's delete button: wipes the canvas.
 */
class SignatureDeleteClickListener implements View.OnClickListener {
	final NewDocActivity activity;

	SignatureDeleteClickListener(NewDocActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.paintSliderView.setVisibility(View.GONE);
		activity.colorPanel.setVisibility(View.GONE);
		activity.signWritingLayout.clear();
	}
}
