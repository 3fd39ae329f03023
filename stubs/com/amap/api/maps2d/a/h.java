// Stand-in for the AMap 2D SDK's PolylineOptions (obfuscated name "h").
package com.amap.api.maps2d.a;

import java.util.ArrayList;
import java.util.List;

/** Points, width and colour of a line to add. */
public class h {
	final List<c> points = new ArrayList<c>();
	float width = 10f;
	int color = 0xff000000;

	/** Sets the width. */
	public h a(float width) {
		this.width = width;
		return this;
	}

	/** Sets the colour. */
	public h a(int color) {
		this.color = color;
		return this;
	}

	/** Adds a point. */
	public h a(c point) {
		points.add(point);
		return this;
	}

	public g build() {
		return new g(new ArrayList<c>(points), width, color);
	}
}
