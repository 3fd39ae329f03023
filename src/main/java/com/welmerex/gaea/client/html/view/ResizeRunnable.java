package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.Size;

/**
 * Lays the screen's page out and measures it again at the new screen height after the view changed
 * size, as the screen does on a size change, then redraws the canvas.
 */
class ResizeRunnable implements Runnable {
	final ScreenView owner;

	ResizeRunnable(ScreenView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.page != null && owner.page.getRootView() != null) {
			int width = owner.page.getPageWidth();
			int height = AppConfig2.getInstance().getScreenHeight();
			owner.page.getRootView().performLayout(width, height, -1, -1, GaeaManager.getAppContext());
			owner.page.getRootView().resize(new Size(width, height), GaeaManager.getAppContext());
		}
		if (owner.getCanvas() != null) {
			owner.getCanvas().invalidate();
		}
	}
}
