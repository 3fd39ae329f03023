// Stand-in for the Baidu map SDK's Stroke: the outline of a polygon.
package com.baidu.mapapi.map;

/** Outline width in pixels and colour. */
public class Stroke {
	public final int strokeWidth;
	public final int color;

	public Stroke(int strokeWidth, int color) {
		this.strokeWidth = strokeWidth;
		this.color = color;
	}
}
