/*
 * Forwards map status changes to the owner: ongoing changes are posted to the main handler with
 * false, the final change calls mapStatusChange with true directly, and start events are ignored.
 */
package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.welmerex.gaea.client.util.AppUtil;

class MapStatusListener implements BaiduMap.OnMapStatusChangeListener {
    final ViewPageCallback owner;

    MapStatusListener(ViewPageCallback viewpagecallback) {
        super();
        owner = viewpagecallback;
    }

    @Override
    public void onMapStatusChange(MapStatus mapstatus) {
        AppUtil.mainHandler.post(new MapStatusRunnable(this, mapstatus));
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapstatus) {
        owner.mapStatusChange(mapstatus, true);
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapstatus) {
    }

}
