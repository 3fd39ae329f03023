/*
 * Resolves a single search to the first POI found. It builds a marker labelled with the given
 * keyword and category and queues it on pendingPois for a posted PoiMarkerTask. The same marker is
 * returned to the page's JavaScript geoCallback as a JSMapMark with status 0. A null result or any
 * error sends (null, -1) to the callback instead.
 */
package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.welmerex.gaea.client.html.activity.MarkerInfo;
import com.welmerex.gaea.client.html.js.JSMapMark;
import com.welmerex.gaea.client.util.AppUtil;

import java.util.List;

class SinglePoiListener implements OnGetPoiSearchResultListener {
    final String keyword;
    final String category;
    final ViewPageCallback listener;
    
    SinglePoiListener(
            ViewPageCallback listener,
            String keyword, String category) {
        super();
        this.listener = listener;
        this.keyword = keyword;
        this.category=category;
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
    	listener.dispatchPendingTask();
        // Unlike the other listeners, every code except NO_ERROR takes this path, so only
        // successful results go on.
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            if (null != listener.geoCallback) {
            	listener.getOwnerPage().jsEngine.callJSFunction(listener.geoCallback,
            			new Object[]{null, Integer.valueOf(-1)});
            }
            return;
        }
        
        // This always holds after the early return above.
        if(result.error == SearchResult.ERRORNO.NO_ERROR){
        	List<com.baidu.mapapi.search.core.PoiInfo> poiList = result.getAllPoi();
    		// 只需要获取第一个POI的信息
        	PoiInfo poiInfo = poiList.get(0);
        	MarkerInfo info = new MarkerInfo();
    		info.latitude = poiInfo.location.latitude;
    		info.longitude = poiInfo.location.longitude;
    		info.name = keyword;
    		info.category = category;
    		info.address = poiInfo.address;
        	
        	// The marker is queued before the task is posted. The task is only posted here, not
        	// run inline, so it runs later from the handler's queue.
        	listener.pendingPois.add(info);
        	AppUtil.handler.post(new PoiMarkerTask(this));
            
            JSMapMark markInfo = new JSMapMark();
            markInfo.setMarkInfo(info);
            
            // The script gets the same MarkerInfo, wrapped in a JSMapMark, that was queued for
            // drawing.
            if (null != listener.geoCallback) {
            	listener.getOwnerPage().jsEngine.callJSFunction(listener.geoCallback,
            			new Object[]{markInfo, Integer.valueOf(0)});
            }
        }
    }

}
