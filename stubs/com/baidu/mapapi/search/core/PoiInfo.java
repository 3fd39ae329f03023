// Stand-in for the Baidu map SDK's PoiInfo: one place found by a search.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** A place: its id, name, address, city and position. */
public class PoiInfo {
	/** Kinds of place. */
	public enum POITYPE {
		POINT, BUS_STATION, BUS_LINE, SUBWAY_STATION, SUBWAY_LINE
	}

	public String uid;
	public String name;
	public String address;
	public String city;
	public String phoneNum;
	public LatLng location;
	public POITYPE type = POITYPE.POINT;
}
