package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

/**
 * Shows a planned route on the Baidu map: the first route found replaces the view's previous
 * route of that kind, the map zooms to it, and the page's route callback gets 0, or -1 when no
 * route was found.
 */
class RoutePlanListener implements OnGetRoutePlanResultListener {
	final ViewPageCallback owner;

	RoutePlanListener(ViewPageCallback owner) {
		this.owner = owner;
	}

	private boolean found(SearchResult result) {
		return result != null && result.error == SearchResult.ERRORNO.NO_ERROR;
	}

	private void report(boolean found) {
		if (owner.routeCallback != null) {
			owner.getPage().getJsScript().callJSFunction(owner.routeCallback,
					new Object[] { Integer.valueOf(found ? 0 : -1) });
		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		boolean ok = found(result) && result.getRouteLines() != null && !result.getRouteLines().isEmpty();
		if (ok) {
			if (owner.walkingOverlay != null) {
				owner.walkingOverlay.removeFromMap();
			}
			owner.walkingOverlay = new WalkingRouteOverlay(owner.baiduMap);
			owner.baiduMap.setOnMarkerClickListener(owner.walkingOverlay);
			owner.walkingOverlay.setData(result.getRouteLines().get(0));
			owner.walkingOverlay.addToMap();
			owner.walkingOverlay.zoomToSpan();
		}
		report(ok);
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		boolean ok = found(result) && result.getRouteLines() != null && !result.getRouteLines().isEmpty();
		if (ok) {
			if (owner.transitOverlay != null) {
				owner.transitOverlay.removeFromMap();
			}
			owner.transitOverlay = new TransitRouteOverlay(owner.baiduMap);
			owner.baiduMap.setOnMarkerClickListener(owner.transitOverlay);
			owner.transitOverlay.setData(result.getRouteLines().get(0));
			owner.transitOverlay.addToMap();
			owner.transitOverlay.zoomToSpan();
		}
		report(ok);
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		boolean ok = found(result) && result.getRouteLines() != null && !result.getRouteLines().isEmpty();
		if (ok) {
			if (owner.drivingOverlay != null) {
				owner.drivingOverlay.removeFromMap();
			}
			owner.drivingOverlay = new DrivingRouteOverlay(owner.baiduMap);
			owner.baiduMap.setOnMarkerClickListener(owner.drivingOverlay);
			owner.drivingOverlay.setData(result.getRouteLines().get(0));
			owner.drivingOverlay.addToMap();
			owner.drivingOverlay.zoomToSpan();
		}
		report(ok);
	}
}
