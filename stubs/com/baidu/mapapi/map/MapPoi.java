// Stand-in for the Baidu map SDK's MapPoi: a named place tapped on the base map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Name and position of a base-map place. */
public class MapPoi {
	private final String name;
	private final LatLng position;

	MapPoi(String name, LatLng position) {
		this.name = name;
		this.position = position;
	}

	public String getName() {
		return name;
	}

	public LatLng getPosition() {
		return position;
	}
}
