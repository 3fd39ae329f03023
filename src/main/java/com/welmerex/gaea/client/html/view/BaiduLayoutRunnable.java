package com.welmerex.gaea.client.html.view;

import android.view.View;
import android.widget.AbsoluteLayout;

import com.baidu.mapapi.map.MapView;

/**
 * Places a Baidu map view in the screen at the given layout and shows it, unless the map was
 * hidden.
 */
class BaiduLayoutRunnable implements Runnable {
	final ScreenView owner;
	final MapView mapView;
	final AbsoluteLayout.LayoutParams params;

	BaiduLayoutRunnable(ScreenView owner, MapView mapView, AbsoluteLayout.LayoutParams params) {
		this.owner = owner;
		this.mapView = mapView;
		this.params = params;
	}

	@Override
	public void run() {
		if (mapView == null) {
			return;
		}
		if (mapView.getParent() == null) {
			owner.addView(mapView, params);
		} else {
			mapView.setLayoutParams(params);
		}
		if (!owner.gmapHidden) {
			mapView.setVisibility(View.VISIBLE);
		}
	}
}
