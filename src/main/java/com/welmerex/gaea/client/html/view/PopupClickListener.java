package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.model.LatLng;
import com.welmerex.gaea.client.html.activity.MarkerInfo;
import com.welmerex.gaea.client.html.js.JSMapMark;

/**
 * A tap on the info popup of a searched place closes the popup and hands the place to the page's
 * marker callback as a map mark.
 */
class PopupClickListener implements InfoWindow.OnInfoWindowClickListener {
	final ViewPageCallback owner;
	final String title;
	final LatLng position;

	PopupClickListener(ViewPageCallback owner, String title, LatLng position) {
		this.owner = owner;
		this.title = title;
		this.position = position;
	}

	@Override
	public void onInfoWindowClick() {
		if (owner.baiduMap != null) {
			owner.baiduMap.hideInfoWindow();
		}
		if (owner.markerCallback != null) {
			MarkerInfo info = new MarkerInfo();
			info.title = title;
			info.name = title;
			info.latitude = position.latitude;
			info.longitude = position.longitude;
			JSMapMark mark = new JSMapMark();
			mark.setMarkInfo(info);
			owner.getPage().getJsScript().callJSFunction(owner.markerCallback,
					new Object[] { mark, Integer.valueOf(0) });
		}
	}
}
