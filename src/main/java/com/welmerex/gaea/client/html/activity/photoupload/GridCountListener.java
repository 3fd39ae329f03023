package com.welmerex.gaea.client.html.activity.photoupload;

import com.welmerex.gaea.client.config.StringResources;

/**
 * Shows the number of picked photos on the grid's confirm button.
 */
class GridCountListener implements SelectCountListener {
	final ImageGridActivity activity;

	GridCountListener(ImageGridActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCountChanged(int count) {
		String label = StringResources.getString("exmobi_finish",
				activity);
		activity.confirmButton.setText(label + "(" + count + "/"
				+ PhotoSelection.maxCount + ")");
	}
}
