package com.welmerex.gaea.client.html.view;

import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;

/**
 * A long press on the Baidu map away from draggable markers closes the info popup of the marker
 * last tapped.
 */
class MapLongClickListener implements BaiduMap.OnMapLongClickListener {
	final ViewPageCallback owner;

	MapLongClickListener(ViewPageCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onMapLongClick(LatLng point) {
		if (owner.baiduMap != null) {
			owner.baiduMap.hideInfoWindow();
		}
		if (owner.popView != null) {
			owner.popView.setVisibility(View.GONE);
		}
	}
}
