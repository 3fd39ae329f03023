// Stand-in for the Baidu map SDK's Polygon: a filled area of the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** A polygon on a map. */
public class Polygon extends Overlay {
	List<LatLng> points;
	Stroke stroke;
	int fillColor;

	public List<LatLng> getPoints() {
		return points;
	}
}
