// Stand-in for the Baidu map SDK's PoiDetailResult: the details of one place.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/** Name, address and position of a place. */
public class PoiDetailResult extends SearchResult {
	private final String name;
	private final String address;
	private final LatLng location;

	PoiDetailResult(ERRORNO error, String name, String address, LatLng location) {
		this.error = error;
		this.name = name;
		this.address = address;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public LatLng getLocation() {
		return location;
	}
}
