// Stand-in for the Baidu map SDK's GeoCoder. Its places are the named markers shown on the maps of
// the process: a point's address is the name of the nearest of them. An address look-up, which the
// client does not make, finds nothing. Requests are answered on the main thread through the
// listener set, with the point asked.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

/** Address to point, and point to address. */
public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		if (destroyed || listener == null) {
			return false;
		}
		final OnGetGeoCoderResultListener target = listener;
		final GeoCodeResult result = new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND,
				option.address, null);
		handler.post(new Runnable() {
			public void run() {
				target.onGetGeoCodeResult(result);
			}
		});
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (destroyed || listener == null) {
			return false;
		}
		final OnGetGeoCoderResultListener target = listener;
		Marker nearest = null;
		for (Marker place : BaiduMap.knownPlaces()) {
			if (!TextUtils.isEmpty(place.getTitle()) && place.getPosition() != null && (nearest == null
					|| DistanceUtil.getDistance(option.location, place.getPosition())
					< DistanceUtil.getDistance(option.location, nearest.getPosition()))) {
				nearest = place;
			}
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(nearest == null
				? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR, option.location,
				nearest == null ? "" : nearest.getTitle(), new ReverseGeoCodeResult.AddressComponent());
		handler.post(new Runnable() {
			public void run() {
				target.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
