package com.welmerex.gaea.client.html.view;

/**
 * First set-up of a Baidu map view after it was attached, on the main thread: the map's listeners
 * are bound, the POIs and overlays are put on the map, and the map is centered.
 */
class InitTask implements Runnable {
	final ViewPageCallback owner;

	InitTask(ViewPageCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.baiduMap == null && owner.mapView != null) {
			owner.baiduMap = owner.mapView.getMap();
		}
		if (owner.baiduMap == null) {
			return;
		}
		owner.bindMapListeners();
		owner.refreshOverlays();
		owner.updateCenter();
	}
}
