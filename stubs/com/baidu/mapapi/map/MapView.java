// Stand-in for the Baidu map SDK's MapView: a plain FrameLayout that draws its BaiduMap's
// overlays over a flat background (no map tiles) and turns touches into map taps and moves.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** The view a {@link BaiduMap} is shown in. */
public class MapView extends FrameLayout {
	private final BaiduMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector gestures;
	private boolean moving;
	private Marker dragging;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		map = new BaiduMap(this);
		gestures = new GestureDetector(context, new Gestures());
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
		setVisibility(VISIBLE);
	}

	public void onPause() {
		dragging = null;
		moving = false;
	}

	/** Drops the map's overlays. */
	public void onDestroy() {
		map.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(map.getMapType() == BaiduMap.MAP_TYPE_SATELLITE
				? Color.rgb(0x4a, 0x5a, 0x3c) : Color.rgb(0xf2, 0xef, 0xe9));
		Projection projection = map.getProjection();
		for (Overlay o : map.sortedOverlays()) {
			if (!o.visible) {
				continue;
			}
			if (o instanceof Polygon) {
				Polygon polygon = (Polygon) o;
				Path path = toPath(projection, polygon.points, true);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(polygon.fillColor);
				canvas.drawPath(path, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(polygon.stroke.color);
				paint.setStrokeWidth(polygon.stroke.strokeWidth);
				canvas.drawPath(path, paint);
			} else if (o instanceof Polyline) {
				Polyline line = (Polyline) o;
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(line.color);
				paint.setStrokeWidth(line.width);
				canvas.drawPath(toPath(projection, line.points, false), paint);
			} else if (o instanceof Marker) {
				Marker marker = (Marker) o;
				if (marker.position == null) {
					continue;
				}
				Point p = projection.toScreenLocation(marker.position);
				Bitmap icon = marker.icon == null ? null : marker.icon.getBitmap();
				if (icon != null && !icon.isRecycled()) {
					canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
				} else {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(Color.RED);
					canvas.drawCircle(p.x, p.y - 12, 10, paint);
				}
			}
		}
		InfoWindow window = map.getInfoWindow();
		if (window != null && window.bitmap != null && window.bitmap.getBitmap() != null) {
			Bitmap b = window.bitmap.getBitmap();
			Point p = projection.toScreenLocation(window.position);
			canvas.drawBitmap(b, p.x - b.getWidth() / 2f, p.y + window.yOffset - b.getHeight(), null);
		}
	}

	private static Path toPath(Projection projection, List<LatLng> points, boolean close) {
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			Point p = projection.toScreenLocation(points.get(i));
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		if (close) {
			path.close();
		}
		return path;
	}

	/** Whether the view point falls on the shown info window. */
	private boolean onInfoWindow(float x, float y) {
		InfoWindow window = map.getInfoWindow();
		if (window == null || window.bitmap == null || window.bitmap.getBitmap() == null) {
			return false;
		}
		Bitmap b = window.bitmap.getBitmap();
		Point p = map.getProjection().toScreenLocation(window.position);
		float left = p.x - b.getWidth() / 2f;
		float bottom = p.y + window.yOffset;
		return x >= left && x <= left + b.getWidth() && y >= bottom - b.getHeight() && y <= bottom;
	}

	private LatLng pointAt(float x, float y) {
		return map.getProjection().fromScreenLocation(new Point((int) x, (int) y));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestures.onTouchEvent(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && dragging != null) {
			dragging.setPosition(pointAt(event.getX(), event.getY()));
			if (map.markerDragListener != null) {
				map.markerDragListener.onMarkerDrag(dragging);
			}
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (dragging != null) {
				if (map.markerDragListener != null) {
					map.markerDragListener.onMarkerDragEnd(dragging);
				}
				dragging = null;
			}
			if (moving) {
				moving = false;
				map.moveTo(map.getMapStatus(), true);
			}
		}
		return true;
	}

	/** Taps, double taps, long presses and drags of the map. */
	private class Gestures extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (onInfoWindow(e.getX(), e.getY())) {
				InfoWindow window = map.getInfoWindow();
				if (window.listener != null) {
					window.listener.onInfoWindowClick();
				}
				return true;
			}
			Marker marker = map.markerAt(e.getX(), e.getY());
			if (marker != null) {
				if (map.markerClickListener != null) {
					map.markerClickListener.onMarkerClick(marker);
				}
				return true;
			}
			if (map.mapClickListener != null) {
				map.mapClickListener.onMapClick(pointAt(e.getX(), e.getY()));
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			LatLng point = pointAt(e.getX(), e.getY());
			if (map.mapDoubleClickListener != null) {
				map.mapDoubleClickListener.onMapDoubleClick(point);
			}
			map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, map.getMapStatus().zoom + 1));
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Marker marker = map.markerAt(e.getX(), e.getY());
			if (marker != null && marker.draggable) {
				dragging = marker;
				if (map.markerDragListener != null) {
					map.markerDragListener.onMarkerDragStart(marker);
				}
				return;
			}
			if (map.mapLongClickListener != null) {
				map.mapLongClickListener.onMapLongClick(pointAt(e.getX(), e.getY()));
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
			if (dragging != null) {
				return true;
			}
			if (!moving) {
				moving = true;
				map.moveStarted();
			}
			LatLng center = pointAt(getWidth() / 2f + dx, getHeight() / 2f + dy);
			map.moveTo(new MapStatus(center, map.getMapStatus().zoom), false);
			return true;
		}
	}
}
