// Stand-in for the AMap 2D SDK's UiSettings: which controls the map shows.
package com.amap.api.maps2d;

/** Whether the zoom buttons show. */
public class UiSettings {
	private final MapView view;
	boolean zoomControls = true;

	UiSettings(MapView view) {
		this.view = view;
	}

	/** Shows or hides the zoom buttons. */
	public void a(boolean enabled) {
		zoomControls = enabled;
		view.invalidate();
	}
}
