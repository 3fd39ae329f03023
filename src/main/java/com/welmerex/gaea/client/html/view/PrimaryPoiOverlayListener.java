/*
 * Shows POI search results on the map through the overlay held in the callback's poiOverlayB. A
 * full result replaces that overlay, registers it as the map's marker-click listener, loads the
 * result, adds it to the map and zooms to fit. A detail result opens an info window with its name,
 * address and location. Failures show a short "not found" toast.
 */
package com.welmerex.gaea.client.html.view;

import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;

class PrimaryPoiOverlayListener implements OnGetPoiSearchResultListener {

    final ViewPageCallback listener;
    
    PrimaryPoiOverlayListener(
            ViewPageCallback listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {

        // Any code other than NO_ERROR, not only not-found, shows the toast.
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(listener.hostContext, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        } else {
        	listener.showInfoWindow(result.getName(), result.getAddress(), result.getLocation());
        }
    
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        listener.dispatchPendingTask();
    	// Error codes other than these two and NO_ERROR fall past both branches silently.
    	if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(listener.hostContext, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
        	// A new overlay replaces poiOverlayB each time. It becomes the click listener before
        	// its data is loaded, added and zoomed to.
        	listener.poiOverlayB = new PoiOverlay(listener, listener.baiduMap);
        	listener.baiduMap.setOnMarkerClickListener(listener.poiOverlayB);
        	listener.poiOverlayB.setData(result);
            listener.poiOverlayB.addToMap();
            listener.poiOverlayB.zoomToSpan();
        }
    }

}
