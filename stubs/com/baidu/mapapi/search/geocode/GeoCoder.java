// Stand-in for the Baidu map SDK's GeoCoder. There is no address database here: requests are
// answered, on the main thread through the listener set, with "not found" and the point asked.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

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
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(
				SearchResult.ERRORNO.RESULT_NOT_FOUND, option.location, "",
				new ReverseGeoCodeResult.AddressComponent());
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
