package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.html.view.ImageSizes;

/**
 * The handwriting title button: offers to switch to handwriting when in graffiti.
 */
class HandWriteClickListener implements View.OnClickListener {
	final HandwritingActivity activity;

	HandWriteClickListener(HandwritingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.handImage.getMode() != ImageSizes.typeLink) {
			activity.clickListener.onClick(v);
		}
	}
}
