/*
 * Builds one map marker from the first POI of a search result and merges a template marker into
 * it. The marker takes its position from the POI and its name and category from the given keyword
 * and category. It takes its address from the POI unless the template has one, and it copies
 * extra, icon, detail and markId from the template. It is then queued on the callback's
 * pendingPois and a PoiDetailTask is posted to the shared handler. Detail results are ignored.
 */
package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.welmerex.gaea.client.html.activity.MarkerInfo;
import com.welmerex.gaea.client.util.AppUtil;

import java.util.List;

class PoiDetailMergeListener implements OnGetPoiSearchResultListener {
	final ViewPageCallback listener;
	final String keyword;
	final String category;
	final MarkerInfo template;

	PoiDetailMergeListener(
			ViewPageCallback listener,
			String keyword, String category, MarkerInfo template){
		super();
		this.listener = listener;
		this.keyword = keyword;
		this.category = category;
		this.template = template;
	}

   @Override
   public void onGetPoiDetailResult(PoiDetailResult result) {
   }

   @Override
   public void onGetPoiResult(PoiResult result) {
   	// This runs before any check, so it happens even for a null or not-found result.
   	listener.dispatchPendingTask();
       if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND){
           return;
       }
       
       // Error codes other than RESULT_NOT_FOUND and NO_ERROR fall through here, so no marker is
       // produced.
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
   		
   		// 模板中有地址时优先使用模板的地址
   		if(template.address!=null&&template.address.length()>0){
   			info.address = template.address;
   		}
   		//其他属性同样设置
   		info.extra = template.extra;
   		info.icon = template.icon;
   		info.detail = template.detail;
   		info.markId = template.markId;
       	
       	// If pendingPois is null, the built marker is dropped and no task is posted.
       	if(listener.pendingPois!=null){
       		listener.pendingPois.add(info);
       		AppUtil.handler.post(new PoiDetailTask(this));
       	}
       }
   }

}
