// Stand-in for the Baidu map SDK's PlanNode: a route's start or end, by point or by name.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

/** A point, or a place name in a city. */
public class PlanNode {
	private final LatLng location;
	private final String city;
	private final String name;

	private PlanNode(LatLng location, String city, String name) {
		this.location = location;
		this.city = city;
		this.name = name;
	}

	public static PlanNode withLocation(LatLng location) {
		return new PlanNode(location, null, null);
	}

	public static PlanNode withCityNameAndPlaceName(String city, String name) {
		return new PlanNode(null, city, name);
	}

	public LatLng getLocation() {
		return location;
	}

	public String getCity() {
		return city;
	}

	public String getName() {
		return name;
	}
}
