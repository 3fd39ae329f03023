package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.html.view.ImageSizes;

/**
 * The graffiti title button: offers to switch to graffiti when in handwriting.
 */
class HandWrite2ClickListener implements View.OnClickListener {
	final HandwritingActivity activity;

	HandWrite2ClickListener(HandwritingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.handImage.getMode() != ImageSizes.typeButton) {
			activity.clickListener.onClick(v);
		}
	}
}
