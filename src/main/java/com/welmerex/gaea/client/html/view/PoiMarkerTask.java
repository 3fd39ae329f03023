package com.welmerex.gaea.client.html.view;

/**
 * Puts the POI that a geo marker search just added on the Baidu map, on the main thread.
 */
class PoiMarkerTask implements Runnable {
	final SinglePoiListener owner;

	PoiMarkerTask(SinglePoiListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.listener.refreshOverlays();
	}
}
