// Part of the stand-in for the Baidu map demo's overlay utilities: what the route overlays share.
package com.baidu.mapapi.overlayutil;

import android.graphics.Color;
import android.os.Bundle;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/** Turns a route's start, end and legs into markers and one line. */
class RouteOverlaySupport {
	/** Start pin, numbered leg pins, end pin, and the line through every leg's points. */
	static List<OverlayOptions> build(RouteNode start, RouteNode end, List<RouteStep> steps, int color) {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (steps == null) {
			return options;
		}
		List<LatLng> linePoints = new ArrayList<LatLng>();
		for (int i = 0; i < steps.size(); i++) {
			RouteStep step = steps.get(i);
			if (step.getWayPoints() != null) {
				linePoints.addAll(step.getWayPoints());
			}
			if (i > 0 && step.getEntrance() != null && step.getEntrance().getLocation() != null) {
				options.add(pin(step.getEntrance().getLocation(), i, i));
			}
		}
		if (linePoints.size() >= 2) {
			options.add(new PolylineOptions().points(linePoints).width(10).color(color).zIndex(0));
		}
		if (start != null && start.getLocation() != null) {
			options.add(pin(start.getLocation(), 0, 0));
		}
		if (end != null && end.getLocation() != null) {
			options.add(pin(end.getLocation(), steps.size(), steps.size()));
		}
		return options;
	}

	private static MarkerOptions pin(LatLng point, int index, int label) {
		Bundle extra = new Bundle();
		extra.putInt("index", index);
		return new MarkerOptions().position(point).extraInfo(extra).zIndex(10)
				.icon(BitmapDescriptorFactory.fromBitmap(PoiOverlay.numberedPin(label)));
	}

	/** Every point the route passes. */
	static List<LatLng> points(RouteNode start, RouteNode end, List<RouteStep> steps) {
		List<LatLng> points = new ArrayList<LatLng>();
		if (start != null && start.getLocation() != null) {
			points.add(start.getLocation());
		}
		if (steps != null) {
			for (RouteStep step : steps) {
				if (step.getWayPoints() != null) {
					points.addAll(step.getWayPoints());
				}
			}
		}
		if (end != null && end.getLocation() != null) {
			points.add(end.getLocation());
		}
		return points;
	}

	static final int WALKING_COLOR = Color.argb(178, 88, 208, 0);
	static final int DRIVING_COLOR = Color.argb(178, 0, 78, 255);
	static final int TRANSIT_COLOR = Color.argb(178, 0, 78, 255);
}
