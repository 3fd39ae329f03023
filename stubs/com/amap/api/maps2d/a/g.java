// Stand-in for the AMap 2D SDK's Polyline (obfuscated name "g").
package com.amap.api.maps2d.a;

import java.util.List;

/** A line on the map; {@link #a()} gives its points. */
public class g {
	private final List<c> points;
	public final float width;
	public final int color;

	g(List<c> points, float width, int color) {
		this.points = points;
		this.width = width;
		this.color = color;
	}

	/** The line's points. */
	public List<c> a() {
		return points;
	}
}
