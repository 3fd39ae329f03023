// Stand-in for the Baidu map SDK's PoiDetailSearchOption: asks for one place by id.
package com.baidu.mapapi.search.poi;

/** The id of the place whose details are wanted. */
public class PoiDetailSearchOption {
	String poiUid;

	public PoiDetailSearchOption poiUid(String uid) {
		this.poiUid = uid;
		return this;
	}
}
