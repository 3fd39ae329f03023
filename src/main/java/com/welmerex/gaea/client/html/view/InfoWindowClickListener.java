package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.map.InfoWindow;
import com.welmerex.gaea.client.html.activity.MarkerInfo;

/**
 * A tap on the info popup of a POI marker closes the popup and starts navigation to that POI in
 * the Baidu map app.
 */
class InfoWindowClickListener implements InfoWindow.OnInfoWindowClickListener {
	final MapMarkerClickListener listener;
	final MarkerInfo marker;

	InfoWindowClickListener(MapMarkerClickListener listener, MarkerInfo marker) {
		this.listener = listener;
		this.marker = marker;
	}

	@Override
	public void onInfoWindowClick() {
		ViewPageCallback owner = listener.owner;
		if (owner.baiduMap != null) {
			owner.baiduMap.hideInfoWindow();
		}
		if (marker.id != null && marker.id.length() > 0) {
			owner.navigateToPoi(marker.id);
		}
	}
}
