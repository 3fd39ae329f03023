// Stand-in for the AMap 2D SDK's AMap controller (obfuscated name "a"): it keeps the camera, the
// markers and lines as objects and has its MapView draw them plainly; no map tiles.
package com.amap.api.maps2d;

import com.amap.api.maps2d.a.f;
import com.amap.api.maps2d.a.h;

import java.util.ArrayList;
import java.util.List;

/** The map's camera, type, overlays, location style and registered listeners. */
public class a_2 {
	private final MapView view;
	private final UiSettings uiSettings;
	final List<com.amap.api.maps2d.a.d> markers = new ArrayList<com.amap.api.maps2d.a.d>();
	final List<com.amap.api.maps2d.a.g> lines = new ArrayList<com.amap.api.maps2d.a.g>();
	com.amap.api.maps2d.a.c target = new com.amap.api.maps2d.a.c(39.90923, 116.397428);
	float zoom = 10f;
	int mapType = 1;
	f locationStyle;
	boolean myLocationEnabled;
	b markerClickListener;
	c mapClickListener;
	d mapLoadedListener;
	e cameraChangeListener;

	/** The controllers made in this process: the place search of the stand-in looks through their markers. */
	private static final List<a_2> maps = new ArrayList<a_2>();

	a_2(MapView view) {
		this.view = view;
		this.uiSettings = new UiSettings(view);
		synchronized (maps) {
			maps.add(this);
		}
	}

	/** The markers now on the map. */
	public List<com.amap.api.maps2d.a.d> getMapScreenMarkers() {
		return new ArrayList<com.amap.api.maps2d.a.d>(markers);
	}

	/** The markers now on every map of the process, the places this stand-in knows. */
	public static List<com.amap.api.maps2d.a.d> knownPlaces() {
		List<com.amap.api.maps2d.a.d> places = new ArrayList<com.amap.api.maps2d.a.d>();
		synchronized (maps) {
			for (a_2 map : maps) {
				places.addAll(map.markers);
			}
		}
		return places;
	}

	/** The point the camera centres on. */
	public com.amap.api.maps2d.a.c getCameraTarget() {
		return target;
	}

	/** Moves the camera. */
	public void b(CameraUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		view.invalidate();
	}

	/** Removes every marker and line. */
	public void b() {
		markers.clear();
		lines.clear();
		view.invalidate();
	}

	/** Sets how the user's location is drawn. */
	public void a(f style) {
		this.locationStyle = style;
	}

	/** Turns the user's location layer on or off. */
	public void a(boolean enabled) {
		this.myLocationEnabled = enabled;
		view.invalidate();
	}

	/** Adds a marker. */
	public com.amap.api.maps2d.a.d a(com.amap.api.maps2d.a.e options) {
		com.amap.api.maps2d.a.d marker = options.build();
		marker.setChangeListener(new Runnable() {
			public void run() {
				view.invalidate();
			}
		});
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	/** Adds a line. */
	public com.amap.api.maps2d.a.g a(h options) {
		com.amap.api.maps2d.a.g line = options.build();
		lines.add(line);
		view.invalidate();
		return line;
	}

	/** Sets the map type (1 normal, 2 satellite; other values keep normal drawing). */
	public void a(int type) {
		this.mapType = type;
		view.invalidate();
	}

	/** Sets the marker tap listener. */
	public void a(b listener) {
		this.markerClickListener = listener;
	}

	/** Sets the map tap listener. */
	public void a(c listener) {
		this.mapClickListener = listener;
	}

	/** Sets the map loaded listener. */
	public void a(d listener) {
		this.mapLoadedListener = listener;
	}

	/** Sets the camera change listener. */
	public void a(e listener) {
		this.cameraChangeListener = listener;
	}

	/** The map's control settings. */
	public UiSettings a() {
		return uiSettings;
	}
}
