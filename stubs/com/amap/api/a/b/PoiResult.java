// Stand-in for the AMap search SDK's PoiResult: one page of places found.
package com.amap.api.a.b;

import java.util.List;

/** The query, the places of the page (empty when none) and the page count. */
public class PoiResult {
	private final c query;
	private final List<PoiItem> pois;

	PoiResult(c query, List<PoiItem> pois) {
		this.query = query;
		this.pois = pois;
	}

	public c getQuery() {
		return query;
	}

	public List<PoiItem> getPois() {
		return pois;
	}

	public int getPageCount() {
		return pois.isEmpty() ? 0 : 1;
	}
}
