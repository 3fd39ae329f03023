// Stand-in for the Baidu map SDK's BaiduMap: the controller of a MapView. It keeps the map's
// status and its overlays as objects, draws them plainly in the MapView, and reports taps and
// moves to the listeners the code sets.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The map's status, overlays, info window and listeners. */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	/** Told of a tap on a marker; true means the tap was used up. */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/** Told of a tap on the map away from markers. */
	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	/** Told of a double tap on the map. */
	public interface OnMapDoubleClickListener {
		void onMapDoubleClick(LatLng point);
	}

	/** Told of a long press on the map. */
	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	/** Told when the map starts moving, moves, and comes to rest. */
	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	/** Told while a draggable marker is dragged. */
	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	/** Receives a picture of the map. */
	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	private final MapView view;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Projection projection = new Projection(this);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private int mapType = MAP_TYPE_NORMAL;
	private InfoWindow infoWindow;
	OnMarkerClickListener markerClickListener;
	OnMapClickListener mapClickListener;
	OnMapDoubleClickListener mapDoubleClickListener;
	OnMapLongClickListener mapLongClickListener;
	OnMapStatusChangeListener statusChangeListener;
	OnMarkerDragListener markerDragListener;

	/** The controllers made in this process: the searches of the stand-in look through their markers. */
	private static final List<BaiduMap> maps = new ArrayList<BaiduMap>();

	BaiduMap(MapView view) {
		this.view = view;
		synchronized (maps) {
			maps.add(this);
		}
	}

	/** The markers now on every map of the process, the places this stand-in knows. */
	public static List<Marker> knownPlaces() {
		List<Marker> places = new ArrayList<Marker>();
		synchronized (maps) {
			for (BaiduMap map : maps) {
				for (Overlay o : map.overlays) {
					if (o instanceof Marker) {
						places.add((Marker) o);
					}
				}
			}
		}
		return places;
	}

	int viewWidth() {
		return view.getWidth();
	}

	int viewHeight() {
		return view.getHeight();
	}

	void overlaysChanged() {
		view.invalidate();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.map = this;
		overlays.add(overlay);
		overlaysChanged();
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
		overlay.map = null;
		overlaysChanged();
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
		infoWindow = null;
		overlaysChanged();
	}

	/** The overlays in drawing order (lowest z-index first). */
	List<Overlay> sortedOverlays() {
		List<Overlay> sorted = new ArrayList<Overlay>(overlays);
		Collections.sort(sorted, new Comparator<Overlay>() {
			public int compare(Overlay a, Overlay b) {
				return a.zIndex < b.zIndex ? -1 : (a.zIndex == b.zIndex ? 0 : 1);
			}
		});
		return sorted;
	}

	InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public void showInfoWindow(InfoWindow window) {
		this.infoWindow = window;
		overlaysChanged();
	}

	public void hideInfoWindow() {
		this.infoWindow = null;
		overlaysChanged();
	}

	public Projection getProjection() {
		return projection;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		this.mapType = type;
		overlaysChanged();
	}

	/** Applies the change at once and tells the status listener it finished. */
	public void setMapStatus(MapStatusUpdate update) {
		LatLng target = update.target != null ? update.target : status.target;
		float zoom = update.zoom >= 0 ? update.zoom : status.zoom;
		if (update.bounds != null) {
			target = update.bounds.getCenter();
			zoom = zoomToFit(update.bounds);
		}
		moveTo(new MapStatus(target, Math.max(3f, Math.min(19f, zoom))), true);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	/** The largest zoom at which the box fits in the view. */
	private float zoomToFit(LatLngBounds bounds) {
		int w = Math.max(1, viewWidth());
		int h = Math.max(1, viewHeight());
		for (float z = 19f; z > 3f; z -= 1f) {
			double size = Projection.worldSize(z);
			double dx = Math.abs(Projection.toWorldX(bounds.northeast.longitude, size)
					- Projection.toWorldX(bounds.southwest.longitude, size));
			double dy = Math.abs(Projection.toWorldY(bounds.northeast.latitude, size)
					- Projection.toWorldY(bounds.southwest.latitude, size));
			if (dx <= w && dy <= h) {
				return z;
			}
		}
		return 3f;
	}

	void moveTo(MapStatus newStatus, boolean finished) {
		this.status = newStatus;
		overlaysChanged();
		if (statusChangeListener != null) {
			if (finished) {
				statusChangeListener.onMapStatusChangeFinish(newStatus);
			} else {
				statusChangeListener.onMapStatusChange(newStatus);
			}
		}
	}

	void moveStarted() {
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeStart(status);
		}
	}

	/** The topmost visible marker whose icon covers the view point, or null. */
	Marker markerAt(float x, float y) {
		List<Overlay> sorted = sortedOverlays();
		for (int i = sorted.size() - 1; i >= 0; i--) {
			Overlay o = sorted.get(i);
			if (!(o instanceof Marker) || !o.visible) {
				continue;
			}
			Marker m = (Marker) o;
			if (m.position == null) {
				continue;
			}
			Point p = projection.toScreenLocation(m.position);
			int w = 24;
			int h = 36;
			Bitmap icon = m.icon == null ? null : m.icon.getBitmap();
			if (icon != null) {
				w = icon.getWidth();
				h = icon.getHeight();
			}
			if (x >= p.x - w / 2 && x <= p.x + w / 2 && y >= p.y - h && y <= p.y) {
				return m;
			}
		}
		return null;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.mapClickListener = listener;
	}

	public void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
		this.mapDoubleClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		this.mapLongClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		this.statusChangeListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		this.markerDragListener = listener;
	}

	/** Draws the map view into a bitmap and hands it to the callback on the main thread. */
	public void snapshot(final SnapshotReadyCallback callback) {
		handler.post(new Runnable() {
			public void run() {
				int w = Math.max(1, viewWidth());
				int h = Math.max(1, viewHeight());
				Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(bitmap));
				callback.onSnapshotReady(bitmap);
			}
		});
	}
}
