package com.welmerex.gaea.client.html.view;

/**
 * First show of an AMap view after it was attached, on the main thread: the markers and lines are
 * put on the map, the first marker is selected and the map is centred where the markup says.
 */
class GaodeMapShowTask implements Runnable {
	final GaodeMapView owner;

	GaodeMapShowTask(GaodeMapView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.refresh();
		if (owner.isLoaded()) {
			owner.setLatLng(owner.latitude, owner.longitude);
		}
	}
}
