package com.welmerex.gaea.client.html.view;

/**
 * Puts the POI that a marker search just added on the Baidu map, on the main thread.
 */
class PoiDetailTask implements Runnable {
	final PoiDetailMergeListener owner;

	PoiDetailTask(PoiDetailMergeListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.listener.refreshOverlays();
	}
}
