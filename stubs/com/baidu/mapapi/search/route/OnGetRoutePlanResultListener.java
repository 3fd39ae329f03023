// Stand-in for the Baidu map SDK's OnGetRoutePlanResultListener.
package com.baidu.mapapi.search.route;

/** Receives the answers of a RoutePlanSearch. */
public interface OnGetRoutePlanResultListener {
	void onGetWalkingRouteResult(WalkingRouteResult result);

	void onGetTransitRouteResult(TransitRouteResult result);

	void onGetDrivingRouteResult(DrivingRouteResult result);
}
