package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.welmerex.gaea.client.html.activity.MarkerInfo;

/**
 * Keeps a dragged Baidu map marker's POI in step with it: when the drag ends, the POI (found by
 * the marker's z-index, as taps find it) takes the marker's new position.
 */
class MarkerDragListener implements BaiduMap.OnMarkerDragListener {
	final ViewPageCallback owner;

	MarkerDragListener(ViewPageCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		if (owner.baiduMap != null) {
			owner.baiduMap.hideInfoWindow();
		}
	}

	@Override
	public void onMarkerDrag(Marker marker) {
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		int index = marker.getZIndex();
		// A z-index of -10 marks a marker without a POI entry.
		if (index == -10 || owner.pendingPois == null || index < 0 || index >= owner.pendingPois.size()) {
			return;
		}
		MarkerInfo info = (MarkerInfo) owner.pendingPois.get(index);
		info.latitude = marker.getPosition().latitude;
		info.longitude = marker.getPosition().longitude;
	}
}
