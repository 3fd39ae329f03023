package com.welmerex.gaea.client.html.view.tabbarmenu;

import android.support.v4.view.ViewPager;

/**
 * Moving to another page of the popup grid updates the page indicators.
 */
class PopupPageChangeListener implements ViewPager.OnPageChangeListener {
	final TabbarmenuLayout layout;

	PopupPageChangeListener(TabbarmenuLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		layout.updatePageIndicators();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
