// Stand-in for the Baidu map SDK's RoutePlanSearch. There is no road network here: when both ends
// are given as points, the answer is one straight leg between them, with its length and a time
// from a typical speed of the mode; ends given only by name are "not found". Answers come on the
// main thread through the listener set.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Walking, driving and transit route requests. */
public class RoutePlanSearch {
	private static final double WALK_SPEED = 1.2;
	private static final double DRIVE_SPEED = 10.0;
	private static final double TRANSIT_SPEED = 6.0;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;
	private boolean destroyed;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	/** The single straight leg between the two nodes, or null when either has no point. */
	private static List<RouteStep> straightLeg(PlanNode from, PlanNode to, double speed) {
		if (from == null || to == null || from.getLocation() == null || to.getLocation() == null) {
			return null;
		}
		LatLng a = from.getLocation();
		LatLng b = to.getLocation();
		int distance = (int) Math.round(DistanceUtil.getDistance(a, b));
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(a);
		points.add(b);
		RouteStep step = new RouteStep(new RouteNode(from.getName(), a), new RouteNode(to.getName(), b),
				distance, (int) Math.round(distance / speed), "", points);
		return Collections.singletonList(step);
	}

	private static RouteNode node(PlanNode p) {
		return new RouteNode(p.getName(), p.getLocation());
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		if (destroyed || listener == null) {
			return false;
		}
		List<RouteStep> leg = straightLeg(option.from, option.to, WALK_SPEED);
		final WalkingRouteResult result = leg == null
				? new WalkingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
				: new WalkingRouteResult(SearchResult.ERRORNO.NO_ERROR, Collections.singletonList(
						new WalkingRouteLine(node(option.from), node(option.to), leg)));
		final OnGetRoutePlanResultListener target = listener;
		handler.post(new Runnable() {
			public void run() {
				target.onGetWalkingRouteResult(result);
			}
		});
		return true;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		if (destroyed || listener == null) {
			return false;
		}
		List<RouteStep> leg = straightLeg(option.from, option.to, DRIVE_SPEED);
		final DrivingRouteResult result = leg == null
				? new DrivingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
				: new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR, Collections.singletonList(
						new DrivingRouteLine(node(option.from), node(option.to), leg)));
		final OnGetRoutePlanResultListener target = listener;
		handler.post(new Runnable() {
			public void run() {
				target.onGetDrivingRouteResult(result);
			}
		});
		return true;
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		if (destroyed || listener == null) {
			return false;
		}
		List<RouteStep> leg = straightLeg(option.from, option.to, TRANSIT_SPEED);
		final TransitRouteResult result = leg == null
				? new TransitRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
				: new TransitRouteResult(SearchResult.ERRORNO.NO_ERROR, Collections.singletonList(
						new TransitRouteLine(node(option.from), node(option.to), leg)));
		final OnGetRoutePlanResultListener target = listener;
		handler.post(new Runnable() {
			public void run() {
				target.onGetTransitRouteResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
