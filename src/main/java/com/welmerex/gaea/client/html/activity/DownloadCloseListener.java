/*
 * Closes the download manager screen when its close control is tapped, with a slide-right
 * transition.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.util.AppUtil;

/**
 * 下载页面点击关闭页面回退到上一个页面
 * 
 */
class DownloadCloseListener implements View.OnClickListener {
    final DownLoadManagerActivity activity;

    DownloadCloseListener(DownLoadManagerActivity a)
    {
        activity = a;
    }

    @Override
    public void onClick(View view)
    {
        activity.finish();
        // overridePendingTransition must follow finish directly to set the exit animation for this
        // close.
        activity.overridePendingTransition(AppUtil.getResourceId(
                activity, "R.anim.exmobi_slide_right_in"), AppUtil
                .getResourceId(activity, "R.anim.exmobi_slide_right_out"));
    }
}
