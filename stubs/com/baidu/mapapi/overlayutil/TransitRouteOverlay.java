// Stand-in for the Baidu map demo's TransitRouteOverlay: draws a transit route.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.TransitRouteLine;

import java.util.ArrayList;
import java.util.List;

/** The route's line with pins at its start, legs and end; a tap on a pin calls {@link #onRouteNodeClick(int)}. */
public class TransitRouteOverlay extends OverlayManager {
	private TransitRouteLine routeLine;

	public TransitRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(TransitRouteLine line) {
		this.routeLine = line;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		if (routeLine == null) {
			return new ArrayList<OverlayOptions>();
		}
		return RouteOverlaySupport.build(routeLine.getStarting(), routeLine.getTerminal(),
				routeLine.getAllStep(), RouteOverlaySupport.TRANSIT_COLOR);
	}

	@Override
	protected List<LatLng> getPoints() {
		if (routeLine == null) {
			return new ArrayList<LatLng>();
		}
		return RouteOverlaySupport.points(routeLine.getStarting(), routeLine.getTerminal(),
				routeLine.getAllStep());
	}

	/** Called with the index of the tapped leg (0 the start); true means handled. */
	public boolean onRouteNodeClick(int index) {
		return false;
	}

	public boolean onMarkerClick(Marker marker) {
		if (!owns(marker) || marker.getExtraInfo() == null) {
			return false;
		}
		return onRouteNodeClick(marker.getExtraInfo().getInt("index"));
	}
}
