package com.welmerex.gaea.client.html.view;

/**
 * The coalesced refresh of a Baidu map view: it lets the next refresh be posted again and redraws
 * the map view.
 */
class RefreshTask implements Runnable {
	final ViewPageCallback owner;

	RefreshTask(ViewPageCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.refreshPosted = false;
		if (owner.mapView != null) {
			owner.mapView.invalidate();
		}
	}
}
