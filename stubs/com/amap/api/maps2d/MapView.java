// Stand-in for the AMap 2D SDK's MapView: a plain FrameLayout that draws its controller's lines
// and markers over a flat background (no map tiles).
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

/** The view an AMap controller ({@link #d()}) is shown in. */
public class MapView extends FrameLayout {
	private final a_2 map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		com.amap.api.maps2d.a.b.init(context);
		map = new a_2(this);
	}

	/** The map controller. */
	public a_2 d() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		setVisibility(VISIBLE);
	}

	public void onResume() {
		invalidate();
	}

	public void onPause() {
		invalidate();
	}

	/** Drops the map's markers and lines. */
	public void onDestroy() {
		map.b();
	}

	/** Same as {@link #onDestroy()}. */
	public void e() {
		onDestroy();
	}

	private float[] toScreen(com.amap.api.maps2d.a.c p) {
		double size = 256.0 * Math.pow(2, map.zoom);
		double cx = worldX(map.target.longitude, size);
		double cy = worldY(map.target.latitude, size);
		return new float[] { (float) (worldX(p.longitude, size) - cx + getWidth() / 2.0),
				(float) (worldY(p.latitude, size) - cy + getHeight() / 2.0) };
	}

	private static double worldX(double lng, double size) {
		return (lng + 180.0) / 360.0 * size;
	}

	private static double worldY(double lat, double size) {
		double rad = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat)));
		return (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * size;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(map.mapType == 2 ? Color.rgb(0x4a, 0x5a, 0x3c) : Color.rgb(0xf5, 0xf3, 0xf0));
		paint.setStyle(Paint.Style.STROKE);
		for (com.amap.api.maps2d.a.g line : map.lines) {
			List<com.amap.api.maps2d.a.c> pts = line.a();
			Path path = new Path();
			for (int i = 0; i < pts.size(); i++) {
				float[] s = toScreen(pts.get(i));
				if (i == 0) {
					path.moveTo(s[0], s[1]);
				} else {
					path.lineTo(s[0], s[1]);
				}
			}
			paint.setColor(line.color);
			paint.setStrokeWidth(line.width);
			canvas.drawPath(path, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		for (com.amap.api.maps2d.a.d marker : map.markers) {
			if (marker.position == null) {
				continue;
			}
			float[] s = toScreen(marker.position);
			Bitmap icon = marker.icon == null ? null : marker.icon.getBitmap();
			if (icon != null && !icon.isRecycled()) {
				canvas.drawBitmap(icon, s[0] - icon.getWidth() / 2f, s[1] - icon.getHeight(), null);
			} else {
				paint.setColor(Color.rgb(0x2f, 0x7f, 0xe8));
				canvas.drawCircle(s[0], s[1] - 12, 10, paint);
			}
			if (marker.isInfoWindowShown() && marker.title != null) {
				paint.setColor(Color.BLACK);
				paint.setTextSize(28);
				canvas.drawText(marker.title, s[0] + 14, s[1] - 24, paint);
			}
		}
	}
}
