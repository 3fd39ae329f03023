package com.welmerex.gaea.client.html.view;

/**
 * First show of an AMap view after it was attached, on the main thread: the markers and lines are
 * put on the map and the first marker is selected.
 */
class GaodeMapShowTask implements Runnable {
	final GaodeMapView owner;

	GaodeMapShowTask(GaodeMapView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.refresh();
	}
}
