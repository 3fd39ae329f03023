package com.welmerex.gaea.client.html.view.tabbarmenu;

import android.view.KeyEvent;
import android.view.View;

/**
 * The back key on the bar closes the popup grid when it is open.
 */
class TabbarKeyListener implements View.OnKeyListener {
	final TabbarmenuLayout layout;

	TabbarKeyListener(TabbarmenuLayout layout) {
		this.layout = layout;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				&& layout.popupWindow != null && layout.popupWindow.isShowing()) {
			layout.hidePopup();
			return true;
		}
		return false;
	}
}
