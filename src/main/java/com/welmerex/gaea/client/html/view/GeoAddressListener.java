package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.welmerex.gaea.client.html.activity.MarkerInfo;
import com.welmerex.gaea.client.html.js.JSMapMark;

import java.util.List;

/**
 * Answers a queued geo search: the first POI found for the name is handed to the page's geo
 * callback as a map mark (code 0), or null with code -1 when nothing is found. No marker is put
 * on the map. The next queued search then runs.
 */
class GeoAddressListener implements OnGetPoiSearchResultListener {
	final ViewPageCallback listener;
	final String keyword;
	final String city;

	GeoAddressListener(ViewPageCallback listener, String keyword, String city) {
		this.listener = listener;
		this.keyword = keyword;
		this.city = city;
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		listener.dispatchPendingTask();
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.getAllPoi() == null
				|| result.getAllPoi().isEmpty()) {
			if (listener.geoCallback != null) {
				listener.getPage().getJsScript().callJSFunction(listener.geoCallback,
						new Object[] { null, Integer.valueOf(-1) });
			}
			return;
		}
		List<PoiInfo> poiList = result.getAllPoi();
		PoiInfo poiInfo = poiList.get(0);
		MarkerInfo info = new MarkerInfo();
		info.latitude = poiInfo.location.latitude;
		info.longitude = poiInfo.location.longitude;
		info.name = keyword;
		info.category = city;
		info.address = poiInfo.address;
		JSMapMark mark = new JSMapMark();
		mark.setMarkInfo(info);
		if (listener.geoCallback != null) {
			listener.getPage().getJsScript().callJSFunction(listener.geoCallback,
					new Object[] { mark, Integer.valueOf(0) });
		}
	}
}
