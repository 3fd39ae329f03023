// Stand-in for the Baidu map SDK's OnGetBusLineSearchResultListener.
package com.baidu.mapapi.search.busline;

/** Receives the answer of a BusLineSearch. */
public interface OnGetBusLineSearchResultListener {
	void onGetBusLineResult(BusLineResult result);
}
