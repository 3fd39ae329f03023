// Stand-in for the Baidu map SDK's RouteStep: one leg of a route.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** A leg: where it starts and ends, its length and time, and the points it passes. */
public class RouteStep {
	private final RouteNode entrance;
	private final RouteNode exit;
	private final int distance;
	private final int duration;
	private final String instructions;
	private final List<LatLng> wayPoints;

	public RouteStep(RouteNode entrance, RouteNode exit, int distance, int duration,
			String instructions, List<LatLng> wayPoints) {
		this.entrance = entrance;
		this.exit = exit;
		this.distance = distance;
		this.duration = duration;
		this.instructions = instructions;
		this.wayPoints = wayPoints;
	}

	public RouteNode getEntrance() {
		return entrance;
	}

	public RouteNode getExit() {
		return exit;
	}

	/** Metres. */
	public int getDistance() {
		return distance;
	}

	/** Seconds. */
	public int getDuration() {
		return duration;
	}

	public String getInstructions() {
		return instructions;
	}

	public List<LatLng> getWayPoints() {
		return wayPoints;
	}
}
