// Stand-in for the Baidu map SDK's PolygonOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Corners, outline and fill of a polygon to add. */
public class PolygonOptions extends OverlayOptions {
	private List<LatLng> points = new ArrayList<LatLng>();
	private Stroke stroke = new Stroke(5, 0xff000000);
	private int fillColor = 0xff000000;
	private int zIndex;

	public PolygonOptions points(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	public PolygonOptions stroke(Stroke stroke) {
		this.stroke = stroke;
		return this;
	}

	public PolygonOptions fillColor(int fillColor) {
		this.fillColor = fillColor;
		return this;
	}

	public PolygonOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	Overlay createOverlay() {
		Polygon polygon = new Polygon();
		polygon.points = points;
		polygon.stroke = stroke;
		polygon.fillColor = fillColor;
		polygon.zIndex = zIndex;
		return polygon;
	}
}
