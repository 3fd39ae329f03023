package com.welmerex.gaea.client.html.view.tabbarmenu;

import android.view.KeyEvent;
import android.view.View;

/**
 * The back and menu keys inside the popup grid close it.
 */
class PopupKeyListener implements View.OnKeyListener {
	final TabbarmenuLayout layout;

	PopupKeyListener(TabbarmenuLayout layout) {
		this.layout = layout;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
				&& event.getAction() == KeyEvent.ACTION_UP) {
			layout.hidePopup();
			return true;
		}
		return false;
	}
}
