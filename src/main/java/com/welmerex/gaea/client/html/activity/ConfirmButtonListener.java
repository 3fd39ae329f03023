package com.welmerex.gaea.client.html.activity;

import android.view.View;

/**
 * The directory picker's pick button: returns the directory shown in the text field.
 */
class ConfirmButtonListener implements View.OnClickListener {
	final SelectDirActivity activity;

	ConfirmButtonListener(SelectDirActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.confirmSelection();
	}
}
