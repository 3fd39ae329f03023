/*
 * Carries one map status to the owner's mapStatusChange with false when the main handler runs it.
 */
package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.map.MapStatus;

class MapStatusRunnable implements Runnable {
    final MapStatusListener listener;
    final MapStatus status;

    MapStatusRunnable(MapStatusListener mapstatuslistener, MapStatus mapstatus) {
        super();
        listener = mapstatuslistener;
        status = mapstatus;
    }

    public void run() {
        listener.owner.mapStatusChange(status, false);
    }
}
