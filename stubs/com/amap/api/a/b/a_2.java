// Stand-in for the AMap search SDK's PoiSearch (obfuscated name "a"). Its place database is the
// markers shown on the maps of the process: a search finds those whose title or snippet holds the
// keyword (the city is not known to them), and is answered on the main thread, through the
// listener set, with result code 0 and the places found (none when nothing matches).
package com.amap.api.a.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps2d.a.d;

import java.util.ArrayList;
import java.util.List;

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
		String keyword = query.getQueryString() == null ? "" : query.getQueryString().trim().toLowerCase();
		ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		List<d> places = com.amap.api.maps2d.a_2.knownPlaces();
		for (int i = 0; i < places.size() && found.size() < query.getPageSize() && keyword.length() > 0; i++) {
			d place = places.get(i);
			if (place.position != null && (contains(place.title, keyword) || contains(place.snippet, keyword))) {
				found.add(new PoiItem("poi" + i, place.title, place.snippet, place.position.latitude,
						place.position.longitude));
			}
		}
		final PoiResult result = new PoiResult(query, found);
		handler.post(new Runnable() {
			public void run() {
				target.onPoiSearched(result, 0);
			}
		});
	}

	private static boolean contains(String text, String keyword) {
		return text != null && text.toLowerCase().contains(keyword);
	}
}
