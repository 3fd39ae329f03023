package com.welmerex.gaea.client.html.view;

import android.widget.Toast;

import com.baidu.mapapi.search.busline.BusLineSearchOption;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.StringResources;

import java.util.List;

/**
 * First step of a bus line search: among the POIs found for the line name, the first bus or
 * subway line is looked up by its id in the view's bus line search.
 */
class BusPoiListener implements OnGetPoiSearchResultListener {
	final ViewPageCallback owner;
	final String city;

	BusPoiListener(ViewPageCallback owner, String city) {
		this.owner = owner;
		this.city = city;
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR && result.getAllPoi() != null) {
			List<PoiInfo> pois = result.getAllPoi();
			for (int i = 0; i < pois.size(); i++) {
				PoiInfo poi = pois.get(i);
				if (poi.type == PoiInfo.POITYPE.BUS_LINE || poi.type == PoiInfo.POITYPE.SUBWAY_LINE) {
					owner.mBusLineSearch.searchBusLine(new BusLineSearchOption().city(city).uid(poi.uid));
					return;
				}
			}
		}
		Toast.makeText(GaeaManager.appContext, StringResources.getString("exmobi_baidumapview_nofand", GaeaManager.appContext),
				Toast.LENGTH_SHORT).show();
	}
}
