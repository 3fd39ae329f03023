package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.HtmlPage2;

/**
 * Closes the Baidu map of a released map view: the page's screen hides the map view and drops it.
 */
class ReleaseTask implements Runnable {
	final ViewPageCallback owner;
	final HtmlPage2 page;

	ReleaseTask(ViewPageCallback owner, HtmlPage2 page) {
		this.owner = owner;
		this.page = page;
	}

	@Override
	public void run() {
		if (owner.baiduMap != null) {
			owner.baiduMap.hideInfoWindow();
		}
		if (page != null && page.getHostView() != null) {
			page.getHostView().hideMapView(true);
		}
	}
}
