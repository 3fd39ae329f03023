package com.welmerex.gaea.client.html.view.tabbarmenu;

import android.view.View;

/**
 * The central toggle button: opens or closes the popup grid.
 */
class ToggleClickListener implements View.OnClickListener {
	final TabbarmenuLayout layout;

	ToggleClickListener(TabbarmenuLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.toggleMenu();
	}
}
