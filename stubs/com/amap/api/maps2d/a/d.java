// Stand-in for the AMap 2D SDK's Marker (obfuscated name "d").
package com.amap.api.maps2d.a;

/** A marker on the map; {@link #a()} opens its info window (title and snippet). */
public class d {
	public final c position;
	public final String title;
	public final String snippet;
	public final a_2 icon;
	public final boolean draggable;
	private boolean infoWindowShown;
	private Runnable changeListener;

	d(c position, String title, String snippet, a_2 icon, boolean draggable) {
		this.position = position;
		this.title = title;
		this.snippet = snippet;
		this.icon = icon;
		this.draggable = draggable;
	}

	/** Shows the marker's info window. */
	public void a() {
		infoWindowShown = true;
		if (changeListener != null) {
			changeListener.run();
		}
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	/** Lets the map redraw when the info window opens. */
	public void setChangeListener(Runnable listener) {
		this.changeListener = listener;
	}
}
