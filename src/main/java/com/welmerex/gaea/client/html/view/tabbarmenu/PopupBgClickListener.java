package com.welmerex.gaea.client.html.view.tabbarmenu;

import android.view.View;

/**
 * A click on the translucent layer behind the open popup closes the popup grid.
 */
class PopupBgClickListener implements View.OnClickListener {
	final TabbarmenuLayout layout;

	PopupBgClickListener(TabbarmenuLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.hidePopup();
	}
}
