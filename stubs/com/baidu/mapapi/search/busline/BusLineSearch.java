// Stand-in for the Baidu map SDK's BusLineSearch. There are no bus line data here: requests are
// answered "not found" on the main thread through the listener set.
package com.baidu.mapapi.search.busline;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

/** Bus line look-ups by line id. */
public class BusLineSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetBusLineSearchResultListener listener;
	private boolean destroyed;

	private BusLineSearch() {
	}

	public static BusLineSearch newInstance() {
		return new BusLineSearch();
	}

	public void setOnGetBusLineSearchResultListener(OnGetBusLineSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchBusLine(BusLineSearchOption option) {
		if (destroyed || listener == null) {
			return false;
		}
		final OnGetBusLineSearchResultListener target = listener;
		final BusLineResult result = new BusLineResult(SearchResult.ERRORNO.RESULT_NOT_FOUND,
				null, null, null);
		handler.post(new Runnable() {
			public void run() {
				target.onGetBusLineResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
