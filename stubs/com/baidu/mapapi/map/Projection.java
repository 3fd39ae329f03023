// Stand-in for the Baidu map SDK's Projection: converts between map points and view pixels.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Web Mercator projection at the map's current centre and zoom: the world is 256 * 2^zoom pixels
 * wide, and the centre sits in the middle of the view.
 */
public class Projection {
	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	static double worldSize(float zoom) {
		return 256.0 * Math.pow(2, zoom);
	}

	static double toWorldX(double lng, double size) {
		return (lng + 180.0) / 360.0 * size;
	}

	static double toWorldY(double lat, double size) {
		double clamped = Math.max(-85.0511, Math.min(85.0511, lat));
		double rad = Math.toRadians(clamped);
		return (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * size;
	}

	public Point toScreenLocation(LatLng point) {
		MapStatus status = map.getMapStatus();
		double size = worldSize(status.zoom);
		double cx = toWorldX(status.target.longitude, size);
		double cy = toWorldY(status.target.latitude, size);
		double x = toWorldX(point.longitude, size) - cx + map.viewWidth() / 2.0;
		double y = toWorldY(point.latitude, size) - cy + map.viewHeight() / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		MapStatus status = map.getMapStatus();
		double size = worldSize(status.zoom);
		double wx = toWorldX(status.target.longitude, size) + point.x - map.viewWidth() / 2.0;
		double wy = toWorldY(status.target.latitude, size) + point.y - map.viewHeight() / 2.0;
		double lng = wx / size * 360.0 - 180.0;
		double n = Math.PI - 2.0 * Math.PI * wy / size;
		double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new LatLng(lat, lng);
	}
}
