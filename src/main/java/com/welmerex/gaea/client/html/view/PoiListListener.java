/*
 * Turns every POI in a search result into a marker whose category is the search keyword. Markers
 * with usable coordinates are queued on the callback's pendingPois, and one PoiListTask is posted
 * to draw them. Every marker, usable or not, is also handed to the page's JavaScript
 * markerCallback as a native array of JSMapMark with status 0. A null or not-found result instead
 * calls the callback with a null array and status -1.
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

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.NativeArray;

class PoiListListener implements OnGetPoiSearchResultListener {
    final String keyword;
    final ViewPageCallback listener;
    
    PoiListListener(
            ViewPageCallback listener,
            String keyword) {
        super();
        this.listener = listener;
        this.keyword = keyword;
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // This is called first, on every path, before the result is inspected.
        listener.dispatchPendingTask();
        NativeArray poiNativeArray = null;

        if (result == null
                || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            // poiNativeArray is still null here, so the script receives (null, -1).
            if (null != listener.markerCallback) {
                listener.getOwnerPage().jsEngine.callJSFunction(listener.markerCallback,
                        new Object[]{poiNativeArray, Integer.valueOf(-1)});
            }
            return;
        }

        ArrayList<JSMapMark> markArr = new ArrayList<JSMapMark>();
        // Error codes other than RESULT_NOT_FOUND are not rejected and reach this count check. A
        // count of zero posts no task, but the callback still gets an empty array with status 0.
        if (result.getTotalPoiNum()>0) {
        	List<com.baidu.mapapi.search.core.PoiInfo> subList = result.getAllPoi();
            for(int i=0; i<subList.size(); i++){
            	PoiInfo poiInfo = subList.get(i);
                MarkerInfo info = new MarkerInfo();
                info.longitude = poiInfo.location.longitude;
                info.latitude = poiInfo.location.latitude;
                info.category = keyword;
                info.name = poiInfo.name;
                info.address = poiInfo.address;
                
                // A coordinate of -1 marks a POI as unplaced. It is kept off the pending list but
                // still goes into the script array. For example, 3 POIs with one at -1 queue 2
                // markers but report 3.
                if(info.latitude != -1 && info.longitude != -1){
                	listener.pendingPois.add(info);
                }
                
                JSMapMark mapMark = new JSMapMark();
                mapMark.setMarkInfo(info);
                markArr.add(mapMark);
            }
            // One task is posted per result, after all the markers are queued.
            AppUtil.handler.post(new PoiListTask(this));
        }

        if (null != listener.markerCallback) {
            poiNativeArray = new NativeArray(markArr.toArray());
            listener.getOwnerPage().jsEngine.callJSFunction(listener.markerCallback,
                    new Object[]{poiNativeArray, Integer.valueOf(0)});
        }
    }

}
