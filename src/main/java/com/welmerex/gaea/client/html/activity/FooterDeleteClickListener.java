package com.welmerex.gaea.client.html.activity;

import android.view.View;

/**
 * The footer's delete button: wipes what is written.
 */
class FooterDeleteClickListener implements View.OnClickListener {
	final HandwritingActivity activity;

	FooterDeleteClickListener(HandwritingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hidePaintPanels();
		activity.handImage.clearDrawing();
		activity.handImage.showCursor();
	}
}
