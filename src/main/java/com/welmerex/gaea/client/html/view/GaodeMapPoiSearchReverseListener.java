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
 * Puts the first place an AMap keyword search found on the map view as the marker with the given
 * id, titled with the keyword; a search that finds nothing shows a "not found" notice.
 */
class GaodeMapPoiSearchReverseListener implements a_2.OnPoiSearchListener {
	final GaodeMapView owner;
	final c query;
	final String poiId;
	final String keyword;

	GaodeMapPoiSearchReverseListener(GaodeMapView owner, c query, String poiId, String keyword) {
		this.owner = owner;
		this.query = query;
		this.poiId = poiId;
		this.keyword = keyword;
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
		PoiItem item = items.get(0);
		MarkerInfo info = new MarkerInfo();
		info.id = poiId;
		info.title = keyword;
		info.name = keyword;
		info.address = item.getSnippet();
		info.latitude = item.getLatitude();
		info.longitude = item.getLongitude();
		owner.addPoi(info);
	}
}
