// Stand-in for the Baidu map SDK's OnGetGeoCoderResultListener. The code extends it, so here it is
// an abstract class.
package com.baidu.mapapi.search.geocode;

/** Receives the answers of a GeoCoder. */
public abstract class OnGetGeoCoderResultListener {
	public abstract void onGetGeoCodeResult(GeoCodeResult result);

	public abstract void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
