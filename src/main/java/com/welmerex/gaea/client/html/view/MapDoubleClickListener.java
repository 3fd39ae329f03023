package com.welmerex.gaea.client.html.view;

import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;

/**
 * A double tap zooms the Baidu map in (the map does that itself); the info popup of the marker
 * last tapped is closed first.
 */
class MapDoubleClickListener implements BaiduMap.OnMapDoubleClickListener {
	final ViewPageCallback owner;

	MapDoubleClickListener(ViewPageCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onMapDoubleClick(LatLng point) {
		if (owner.baiduMap != null) {
			owner.baiduMap.hideInfoWindow();
		}
		if (owner.popView != null) {
			owner.popView.setVisibility(View.GONE);
		}
	}
}
