// Stand-in for the Baidu map SDK's RouteLine: a whole route from start to end.
package com.baidu.mapapi.search.core;

import java.util.List;

/** Start, end and legs of a route, with its total length (metres) and time (seconds). */
public class RouteLine {
	private final RouteNode starting;
	private final RouteNode terminal;
	private final List<RouteStep> steps;

	public RouteLine(RouteNode starting, RouteNode terminal, List<RouteStep> steps) {
		this.starting = starting;
		this.terminal = terminal;
		this.steps = steps;
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	public List<RouteStep> getAllStep() {
		return steps;
	}

	public int getDistance() {
		int total = 0;
		for (RouteStep step : steps) {
			total += step.getDistance();
		}
		return total;
	}

	public int getDuration() {
		int total = 0;
		for (RouteStep step : steps) {
			total += step.getDuration();
		}
		return total;
	}
}
