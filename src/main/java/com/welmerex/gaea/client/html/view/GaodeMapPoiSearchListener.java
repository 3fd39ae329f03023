package com.welmerex.gaea.client.html.view;

import android.widget.Toast;

import com.amap.api.a.b.PoiItem;
import com.amap.api.a.b.PoiResult;
import com.amap.api.a.b.a_2;
import com.amap.api.a.b.c;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.html.activity.MarkerInfo;
import com.welmerex.gaea.client.html.js.JSMapMark;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;

/**
 * Puts the places an AMap keyword search found in a city on the map view as markers and hands
 * them to the page's select callback (marks, 0); a search that finds nothing, or fails, shows a
 * "not found" notice and answers the callback (null, -1).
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
			answer(null, -1);
			return;
		}
		ArrayList<JSMapMark> marks = new ArrayList<JSMapMark>();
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
			JSMapMark mark = new JSMapMark();
			mark.setMarkInfo(info);
			marks.add(mark);
		}
		answer(new NativeArray(marks.toArray()), 0);
	}

	private void answer(NativeArray marks, int code) {
		Function callback = owner.getSelectCallback();
		if (callback != null) {
			owner.getPage().getJsScript().callJSFunction(callback, new Object[] { marks, Integer.valueOf(code) });
		}
	}
}
