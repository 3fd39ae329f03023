// Stand-in for the Baidu map demo's PoiOverlay: a marker for each place of a search result.
package com.baidu.mapapi.overlayutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

/** Shows the places of a {@link PoiResult}; a tap on one calls {@link #onPoiClick(int)}. */
public class PoiOverlay extends OverlayManager {
	private static final int MAX_POI_SIZE = 10;
	private PoiResult poiResult;

	public PoiOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(PoiResult result) {
		this.poiResult = result;
	}

	public PoiResult getPoiResult() {
		return poiResult;
	}

	private List<PoiInfo> shownPois() {
		List<PoiInfo> shown = new ArrayList<PoiInfo>();
		List<PoiInfo> all = poiResult == null ? null : poiResult.getAllPoi();
		if (all != null) {
			for (PoiInfo info : all) {
				if (info.location != null && shown.size() < MAX_POI_SIZE) {
					shown.add(info);
				}
			}
		}
		return shown;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		List<PoiInfo> all = poiResult == null ? null : poiResult.getAllPoi();
		if (all == null) {
			return options;
		}
		for (int i = 0; i < all.size() && options.size() < MAX_POI_SIZE; i++) {
			PoiInfo info = all.get(i);
			if (info.location == null) {
				continue;
			}
			Bundle extra = new Bundle();
			extra.putInt("index", i);
			options.add(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(
					numberedPin(options.size() + 1))).extraInfo(extra).position(info.location));
		}
		return options;
	}

	@Override
	protected List<LatLng> getPoints() {
		List<LatLng> points = new ArrayList<LatLng>();
		for (PoiInfo info : shownPois()) {
			points.add(info.location);
		}
		return points;
	}

	/** A round pin with its number, standing for the demo's numbered marker images. */
	static Bitmap numberedPin(int number) {
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(0xe8, 0x4c, 0x3d));
		canvas.drawCircle(20, 20, 18, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(20);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(String.valueOf(number), 20, 27, paint);
		return bitmap;
	}

	/** Called with the index in the result of the tapped place; true means handled. */
	public boolean onPoiClick(int index) {
		return false;
	}

	public boolean onMarkerClick(Marker marker) {
		if (!owns(marker) || marker.getExtraInfo() == null) {
			return false;
		}
		return onPoiClick(marker.getExtraInfo().getInt("index"));
	}
}
