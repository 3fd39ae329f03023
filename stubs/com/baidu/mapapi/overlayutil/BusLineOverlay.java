// Stand-in for the Baidu map demo's BusLineOverlay: draws a bus line and its stations.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.busline.BusLineResult;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.ArrayList;
import java.util.List;

/** The line with a pin per station; a tap on a station calls {@link #onBusStationClick(int)}. */
public class BusLineOverlay extends OverlayManager {
	private BusLineResult result;

	public BusLineOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(BusLineResult result) {
		this.result = result;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		if (result == null || result.getStations() == null || result.getStations().isEmpty()) {
			return new ArrayList<OverlayOptions>();
		}
		List<RouteNode> stations = result.getStations();
		return RouteOverlaySupport.build(stations.get(0), stations.get(stations.size() - 1),
				result.getSteps(), RouteOverlaySupport.TRANSIT_COLOR);
	}

	@Override
	protected List<LatLng> getPoints() {
		List<LatLng> points = new ArrayList<LatLng>();
		if (result != null && result.getStations() != null) {
			for (RouteNode station : result.getStations()) {
				if (station.getLocation() != null) {
					points.add(station.getLocation());
				}
			}
		}
		return points;
	}

	/** Called with the index of the tapped station; true means handled. */
	public boolean onBusStationClick(int index) {
		return false;
	}

	public boolean onMarkerClick(Marker marker) {
		if (!owns(marker) || marker.getExtraInfo() == null) {
			return false;
		}
		return onBusStationClick(marker.getExtraInfo().getInt("index"));
	}
}
