// Stand-in for the AMap 2D SDK's MyLocationStyle (obfuscated name "f").
package com.amap.api.maps2d.a;

/** How the user's own location is drawn: outline colour, fill colour and outline width. */
public class f {
	public int strokeColor;
	public int fillColor;
	public float strokeWidth;

	/** Sets the outline colour. */
	public f a(int color) {
		this.strokeColor = color;
		return this;
	}

	/** Sets the accuracy circle's fill colour. */
	public f b(int color) {
		this.fillColor = color;
		return this;
	}

	/** Sets the outline width. */
	public f a(float width) {
		this.strokeWidth = width;
		return this;
	}
}
