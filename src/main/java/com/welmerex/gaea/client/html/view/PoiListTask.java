package com.welmerex.gaea.client.html.view;

/**
 * Puts the POIs that a list search just added on the Baidu map, on the main thread.
 */
class PoiListTask implements Runnable {
	final PoiListListener owner;

	PoiListTask(PoiListListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.listener.refreshOverlays();
	}
}
