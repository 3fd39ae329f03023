// Stand-in for the Baidu map SDK's PoiResult: one page of places found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/** The places on the asked page and the totals of the search. */
public class PoiResult extends SearchResult {
	private final List<PoiInfo> pois;
	private final int currentPageNum;
	private final int pageCapacity;

	PoiResult(ERRORNO error, List<PoiInfo> pois, int currentPageNum, int pageCapacity) {
		this.error = error;
		this.pois = pois;
		this.currentPageNum = currentPageNum;
		this.pageCapacity = pageCapacity;
	}

	/** The places of this page; null when nothing was found. */
	public List<PoiInfo> getAllPoi() {
		return pois == null || pois.isEmpty() ? null : new ArrayList<PoiInfo>(pois);
	}

	public int getTotalPoiNum() {
		return pois == null ? 0 : pois.size();
	}

	public int getCurrentPageNum() {
		return currentPageNum;
	}

	public int getCurrentPageCapacity() {
		return pageCapacity;
	}

	public int getTotalPageNum() {
		return pois == null || pois.isEmpty() ? 0 : 1;
	}
}
