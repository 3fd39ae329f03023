// Stand-in for the Baidu map demo's overlay utilities (OverlayManager): a group of overlays added
// to and removed from a map together.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds its overlays from {@link #getOverlayOptions()}; set as the map's marker click listener it
 * hears taps on the markers it added.
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	protected final BaiduMap mBaiduMap;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final List<LatLng> points = new ArrayList<LatLng>();

	public OverlayManager(BaiduMap baiduMap) {
		this.mBaiduMap = baiduMap;
	}

	/** The overlays this group is made of. */
	public abstract List<OverlayOptions> getOverlayOptions();

	/** The points the group covers, for {@link #zoomToSpan()}. */
	protected abstract List<LatLng> getPoints();

	public final void addToMap() {
		if (mBaiduMap == null) {
			return;
		}
		removeFromMap();
		List<OverlayOptions> options = getOverlayOptions();
		if (options != null) {
			for (OverlayOptions option : options) {
				overlays.add(mBaiduMap.addOverlay(option));
			}
		}
		List<LatLng> covered = getPoints();
		if (covered != null) {
			points.addAll(covered);
		}
	}

	public final void removeFromMap() {
		for (Overlay overlay : overlays) {
			overlay.remove();
		}
		overlays.clear();
		points.clear();
	}

	/** Moves and zooms the map so that every point of the group shows. */
	public void zoomToSpan() {
		if (mBaiduMap == null || points.isEmpty()) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng p : points) {
			builder.include(p);
		}
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
	}

	/** Whether the marker is one this group added. */
	protected boolean owns(Marker marker) {
		return overlays.contains(marker);
	}
}
