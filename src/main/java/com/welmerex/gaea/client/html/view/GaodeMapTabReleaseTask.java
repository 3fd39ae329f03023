package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.HtmlPage2;

/**
 * Hides the AMap of a map view released inside the selected tab; the map view itself stays with
 * the screen for the tab's next page.
 */
class GaodeMapTabReleaseTask implements Runnable {
	final GaodeMapView owner;
	final HtmlPage2 page;

	GaodeMapTabReleaseTask(GaodeMapView owner, HtmlPage2 page) {
		this.owner = owner;
		this.page = page;
	}

	@Override
	public void run() {
		if (page != null && page.getPageView() != null) {
			page.getPageView().hideMapView(false);
		}
	}
}
