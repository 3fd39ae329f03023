// Stand-in for the Baidu map SDK's OnGetPoiSearchResultListener.
package com.baidu.mapapi.search.poi;

/** Receives the answers of a PoiSearch. */
public interface OnGetPoiSearchResultListener {
	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
