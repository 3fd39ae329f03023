// Stand-in for the AMap search SDK's PoiSearch (obfuscated name "a"). There is no place database
// here: each search is answered on the main thread, through the listener set, with result code 0
// and no place found.
package com.amap.api.a.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/** Runs a place search for its query. */
public class a_2 {
	/** Receives the answer of a search; rCode 0 means the request itself went through. */
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);
	}

	private final Context context;
	private final c query;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnPoiSearchListener listener;

	public a_2(Context context, c query) {
		this.context = context;
		this.query = query;
	}

	/** Sets the listener. */
	public void a(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/** Runs the search and answers the listener. */
	public void a() {
		final OnPoiSearchListener target = listener;
		if (target == null) {
			return;
		}
		final PoiResult result = new PoiResult(query, new ArrayList<PoiItem>());
		handler.post(new Runnable() {
			public void run() {
				target.onPoiSearched(result, 0);
			}
		});
	}
}
