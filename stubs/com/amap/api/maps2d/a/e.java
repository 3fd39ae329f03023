// Stand-in for the AMap 2D SDK's MarkerOptions (obfuscated name "e").
package com.amap.api.maps2d.a;

/** Position, title, snippet, icon and dragging of a marker to add. */
public class e {
	c position;
	String title;
	String snippet;
	a_2 icon;
	boolean draggable;

	/** Sets the position. */
	public e a(c position) {
		this.position = position;
		return this;
	}

	/** Sets the title. */
	public e a(String title) {
		this.title = title;
		return this;
	}

	/** Sets the snippet shown under the title. */
	public e b(String snippet) {
		this.snippet = snippet;
		return this;
	}

	/** Sets whether the marker can be dragged. */
	public e a(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	/** Sets the icon. */
	public e a(a_2 icon) {
		this.icon = icon;
		return this;
	}

	public d build() {
		return new d(position, title, snippet, icon, draggable);
	}
}
