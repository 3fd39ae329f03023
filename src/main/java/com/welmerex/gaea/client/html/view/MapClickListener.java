package com.welmerex.gaea.client.html.view;

import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.model.LatLng;

/**
 * A tap on the Baidu map away from the markers closes the info popup of the marker last tapped.
 */
class MapClickListener implements BaiduMap.OnMapClickListener {
	final ViewPageCallback owner;

	MapClickListener(ViewPageCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onMapClick(LatLng point) {
		if (owner.baiduMap != null) {
			owner.baiduMap.hideInfoWindow();
		}
		if (owner.popView != null) {
			owner.popView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}
}
