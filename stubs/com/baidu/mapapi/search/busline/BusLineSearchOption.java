// Stand-in for the Baidu map SDK's BusLineSearchOption: a bus line to look up.
package com.baidu.mapapi.search.busline;

/** City and line id of a bus line request. */
public class BusLineSearchOption {
	String city;
	String uid;

	public BusLineSearchOption city(String city) {
		this.city = city;
		return this;
	}

	public BusLineSearchOption uid(String uid) {
		this.uid = uid;
		return this;
	}
}
