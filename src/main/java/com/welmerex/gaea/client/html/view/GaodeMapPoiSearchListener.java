package com.welmerex.gaea.client.html.view;

import android.widget.Toast;

import com.amap.api.a.b.PoiItem;
import com.amap.api.a.b.PoiResult;
import com.amap.api.a.b.a_2;
import com.amap.api.a.b.c;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.html.activity.MarkerInfo;

import java.util.List;

/**
 * Puts the places an AMap keyword search found in a city on the map view as markers; a search
 * that finds nothing, or fails, shows a "not found" notice.
 */
class GaodeMapPoiSearchListener implements a_2.OnPoiSearchListener {
	final GaodeMapView owner;
	final c query;
	final String keyword;
	final String city;

	GaodeMapPoiSearchListener(GaodeMapView owner, c query, String keyword, String city) {
		this.owner = owner;
		this.query = query;
		this.keyword = keyword;
		this.city = city;
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		List<PoiItem> items = rCode == 0 && result != null && result.getQuery() == query ? result.getPois() : null;
		if (items == null || items.isEmpty()) {
			Toast.makeText(GaeaManager.appContext,
					StringResources.getString("exmobi_baidumapview_nofand", GaeaManager.appContext),
					Toast.LENGTH_SHORT).show();
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			PoiItem item = items.get(i);
			MarkerInfo info = new MarkerInfo();
			info.id = item.getPoiId();
			info.title = item.getTitle();
			info.name = item.getTitle();
			info.address = item.getSnippet();
			info.category = keyword;
			info.city = city;
			info.latitude = item.getLatitude();
			info.longitude = item.getLongitude();
			owner.addPoi(info);
		}
	}
}
