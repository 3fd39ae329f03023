// Stand-in for the Baidu map SDK's LatLngBounds: the box around a set of points.
package com.baidu.mapapi.model;

/** South-west and north-east corners of a box. */
public class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public LatLng getCenter() {
		return new LatLng((southwest.latitude + northeast.latitude) / 2,
				(southwest.longitude + northeast.longitude) / 2);
	}

	/** Grows a box point by point. */
	public static class Builder {
		private double minLat = Double.MAX_VALUE;
		private double minLng = Double.MAX_VALUE;
		private double maxLat = -Double.MAX_VALUE;
		private double maxLng = -Double.MAX_VALUE;

		public Builder include(LatLng point) {
			minLat = Math.min(minLat, point.latitude);
			minLng = Math.min(minLng, point.longitude);
			maxLat = Math.max(maxLat, point.latitude);
			maxLng = Math.max(maxLng, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
		}
	}
}
