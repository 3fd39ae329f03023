package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.Size;

/**
 * Lays the page out and measures it again at the height it had before the keyboard opened, once the keyboard
 * layout was undone, then redraws the canvas.
 */
class RestoreLayoutRunnable implements Runnable {
	final ScreenView owner;

	RestoreLayoutRunnable(ScreenView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.page != null && owner.page.getRootView() != null) {
			owner.page.getRootView().performLayout(owner.page.getPageWidth(),
					AppConfig2.getInstance().getScreenHeight(), -1, -1, GaeaManager.getAppContext());
			owner.page.getRootView().resize(new Size(owner.page.getPageWidth(),
					AppConfig2.getInstance().getScreenHeight()), GaeaManager.getAppContext());
		}
		if (owner.getCanvas() != null) {
			owner.getCanvas().invalidate();
		}
	}
}
