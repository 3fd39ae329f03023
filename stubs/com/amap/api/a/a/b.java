// Stand-in for the AMap search SDK's GeocodeSearch (obfuscated name "b"). There is no address
// database here: each request is answered on the main thread, through the listener set, with
// result code 0 and no address matched.
package com.amap.api.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/** Address to point look-ups. */
public class b {
	/** Receives the answer of a geocoding request; rCode 0 means the request itself went through. */
	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public b(Context context) {
		this.context = context;
	}

	/** Sets the listener. */
	public void a(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/** Looks the address up and answers the listener. */
	public void a(a_2 query) {
		final OnGeocodeSearchListener target = listener;
		if (target == null) {
			return;
		}
		final GeocodeResult result = new GeocodeResult(query, new ArrayList<GeocodeAddress>());
		handler.post(new Runnable() {
			public void run() {
				target.onGeocodeSearched(result, 0);
			}
		});
	}
}
