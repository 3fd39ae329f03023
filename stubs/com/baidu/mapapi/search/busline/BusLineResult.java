// Stand-in for the Baidu map SDK's BusLineResult: a bus line's stations and legs.
package com.baidu.mapapi.search.busline;

import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/** The line's name, its stations in order and the legs between them. */
public class BusLineResult extends SearchResult {
	private final String busLineName;
	private final List<RouteNode> stations;
	private final List<RouteStep> steps;

	BusLineResult(ERRORNO error, String busLineName, List<RouteNode> stations, List<RouteStep> steps) {
		this.error = error;
		this.busLineName = busLineName;
		this.stations = stations;
		this.steps = steps;
	}

	public String getBusLineName() {
		return busLineName;
	}

	public List<RouteNode> getStations() {
		return stations;
	}

	public List<RouteStep> getSteps() {
		return steps;
	}
}
