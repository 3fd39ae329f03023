package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.HtmlPage2;

/**
 * Closes the AMap of a released map view: the page's screen hides the map view, closes its map
 * page and drops it.
 */
class GaodeMapReleaseTask implements Runnable {
	final GaodeMapView owner;
	final HtmlPage2 page;

	GaodeMapReleaseTask(GaodeMapView owner, HtmlPage2 page) {
		this.owner = owner;
		this.page = page;
	}

	@Override
	public void run() {
		if (page != null && page.getPageView() != null) {
			page.getPageView().hideMapView(true);
		}
	}
}
