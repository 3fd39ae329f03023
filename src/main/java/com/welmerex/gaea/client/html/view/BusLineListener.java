package com.welmerex.gaea.client.html.view;

import android.widget.Toast;

import com.baidu.mapapi.overlayutil.BusLineOverlay;
import com.baidu.mapapi.search.busline.BusLineResult;
import com.baidu.mapapi.search.busline.OnGetBusLineSearchResultListener;
import com.baidu.mapapi.search.core.SearchResult;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.StringResources;

/**
 * Shows a found bus line on the Baidu map: the view's previous line is taken off, the new one is
 * drawn and the map zooms to it.
 */
class BusLineListener implements OnGetBusLineSearchResultListener {
	final ViewPageCallback owner;

	BusLineListener(ViewPageCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onGetBusLineResult(BusLineResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(GaeaManager.appContext, StringResources.getString("exmobi_baidumapview_nofand", GaeaManager.appContext),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (owner.busLineOverlay != null) {
			owner.busLineOverlay.removeFromMap();
		}
		owner.busLineOverlay = new BusLineOverlay(owner.baiduMap);
		owner.baiduMap.setOnMarkerClickListener(owner.busLineOverlay);
		owner.busLineOverlay.setData(result);
		owner.busLineOverlay.addToMap();
		owner.busLineOverlay.zoomToSpan();
	}
}
