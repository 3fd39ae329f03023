/*
 * Handles taps on the desktop app grid. A tap opens the tapped app, unless the activity says to
 * skip the click or a panel is open; then it only clears the skip flag, so the next tap goes
 * through.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.AdapterView;

import com.welmerex.gaea.client.base.AppItem;
import com.welmerex.gaea.client.common.FileListAdapter;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * 点击应用之后的处理类，打开所点击的应用；面板展开或需跳过点击时只复位跳过标记。
 * 
 */
class DeskTopItemClickListener implements AdapterView.OnItemClickListener {
    final DeskTopActivity activity;

    DeskTopItemClickListener(DeskTopActivity a)
    {
        activity = a;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        if ( activity.skipClick || activity.panelOpen
                || activity.slideOpen) {
            activity.skipClick = false;
        } else {
            // The grid's adapter must be a FileListAdapter whose items are AppItem objects. The
            // app is opened by its appPath, with false as the last flag.
            FileListAdapter adapter = (FileListAdapter) parent.getAdapter();
            AppItem app = (AppItem) (adapter.getItem(position));
            AppUtil.openApp(app.appPath, activity, false);

        }
    }
}
