// Stand-in for the Baidu map SDK's Marker: an icon at a point of the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A marker on a map. */
public class Marker extends Overlay {
	LatLng position;
	BitmapDescriptor icon;
	boolean draggable;
	String title;

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		if (map != null) {
			map.overlaysChanged();
		}
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		if (map != null) {
			map.overlaysChanged();
		}
	}

	public boolean isDraggable() {
		return draggable;
	}

	public String getTitle() {
		return title;
	}
}
