// Stand-in for the Baidu map SDK's PoiSearch. There is no place database here: every search is
// answered, on the main thread through the listener set, with "not found" for what was asked.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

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
		return answer(new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null,
				option.pageNum, option.pageCapacity));
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		return answer(new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null,
				option.pageNum, option.pageCapacity));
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

	/** Hands the result to the listener that is set now, on the main thread. */
	private boolean answer(final PoiResult result) {
		if (destroyed || listener == null) {
			return false;
		}
		final OnGetPoiSearchResultListener target = listener;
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
