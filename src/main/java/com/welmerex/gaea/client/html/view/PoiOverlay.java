package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;

import java.util.List;

/**
 * The markers of a map view's place search. A tap on a marker asks for that place's details; the
 * map view's search listener then shows them in an info window.
 */
public class PoiOverlay extends com.baidu.mapapi.overlayutil.PoiOverlay {
	final ViewPageCallback owner;

	public PoiOverlay(ViewPageCallback owner, BaiduMap baiduMap) {
		super(baiduMap);
		this.owner = owner;
	}

	@Override
	public boolean onPoiClick(int index) {
		List<PoiInfo> pois = getPoiResult() == null ? null : getPoiResult().getAllPoi();
		if (pois == null || index < 0 || index >= pois.size() || owner.mPoiSearch == null) {
			return false;
		}
		owner.mPoiSearch.searchPoiDetail(new PoiDetailSearchOption().poiUid(pois.get(index).uid));
		return true;
	}
}
