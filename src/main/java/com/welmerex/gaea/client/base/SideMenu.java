package com.welmerex.gaea.client.base;

import android.view.View;

/**
 * The side menus that a page slides in over its content.
 */
public class SideMenu {

	/**
	 * One side menu of a page: its panel view, which is open while it shows.
	 */
	public static class SideMenuItem {
		final View panel;

		public SideMenuItem(View panelView) {
			panel = panelView;
		}

		public boolean isOpen() {
			return panel.getVisibility() == View.VISIBLE;
		}

		public void hide() {
			panel.setVisibility(View.GONE);
		}

		/** Puts the panel back at its closed position after a slide. */
		public void reset() {
			panel.setTranslationX(0);
		}
	}
}
