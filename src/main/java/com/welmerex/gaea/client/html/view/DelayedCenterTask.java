package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.map.MapStatusUpdateFactory;

/**
 * Moves the Baidu map to the view's chosen center point, posted a little after the map came up.
 */
class DelayedCenterTask implements Runnable {
	final ViewPageCallback owner;

	DelayedCenterTask(ViewPageCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.baiduMap == null || owner.centerPoint == null) {
			return;
		}
		owner.baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(owner.centerPoint));
	}
}
