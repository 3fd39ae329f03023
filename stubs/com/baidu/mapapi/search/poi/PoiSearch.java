// Stand-in for the Baidu map SDK's PoiSearch. Its place database is the markers shown on the maps
// of the process: a keyword search finds those whose name holds the keyword (the city is not known
// to them; a nearby search keeps those within its radius), and is answered on the main thread,
// through the listener set, with the asked page of them or "not found". A detail look-up finds nothing.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

/** Keyword searches in a city or around a point, and detail look-ups. */
public class PoiSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;
	private boolean destroyed;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		return answer(find(option.keyword, null, 0, option.pageNum, option.pageCapacity),
				option.pageNum, option.pageCapacity);
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		return answer(find(option.keyword, option.location, option.radius, option.pageNum,
				option.pageCapacity), option.pageNum, option.pageCapacity);
	}

	/** The asked page of the known places whose name holds the keyword, within radius metres of centre if one is given. */
	private static List<PoiInfo> find(String keyword, LatLng centre, int radius, int pageNum, int pageCapacity) {
		String key = keyword == null ? "" : keyword.trim().toLowerCase();
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		List<Marker> places = BaiduMap.knownPlaces();
		for (int i = 0; i < places.size() && key.length() > 0; i++) {
			Marker place = places.get(i);
			if (place.getTitle() != null && place.getTitle().toLowerCase().contains(key) && place.getPosition() != null
					&& (centre == null || DistanceUtil.getDistance(centre, place.getPosition()) <= radius)) {
				PoiInfo poi = new PoiInfo();
				poi.uid = "poi" + i;
				poi.name = place.getTitle();
				poi.location = place.getPosition();
				found.add(poi);
			}
		}
		int from = Math.min(found.size(), pageNum * pageCapacity);
		return found.subList(from, Math.min(found.size(), from + pageCapacity));
	}

	public boolean searchPoiDetail(PoiDetailSearchOption option) {
		if (destroyed || listener == null || option.poiUid == null) {
			return false;
		}
		final OnGetPoiSearchResultListener target = listener;
		final PoiDetailResult result = new PoiDetailResult(SearchResult.ERRORNO.RESULT_NOT_FOUND,
				null, null, null);
		handler.post(new Runnable() {
			public void run() {
				target.onGetPoiDetailResult(result);
			}
		});
		return true;
	}

	/** Hands the places found to the listener that is set now, on the main thread. */
	private boolean answer(List<PoiInfo> found, int pageNum, int pageCapacity) {
		if (destroyed || listener == null) {
			return false;
		}
		final OnGetPoiSearchResultListener target = listener;
		final PoiResult result = new PoiResult(found.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND
				: SearchResult.ERRORNO.NO_ERROR, found, pageNum, pageCapacity);
		handler.post(new Runnable() {
			public void run() {
				target.onGetPoiResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
