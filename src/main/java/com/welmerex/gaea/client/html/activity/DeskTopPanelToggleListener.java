/*
 * Toggles the sliding panel from the desktop menu button, using panelOpen as its only state. Each
 * click moves slideView by rewriting slideParams.x, plays the matching animation and flips the
 * flag.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.util.AppUtil;

/**
 * 门户首页menu按钮响应类，用于打开或关闭侧滑panel
 * 
 */
class DeskTopPanelToggleListener implements View.OnClickListener {
    final DeskTopActivity activity;

    DeskTopPanelToggleListener(DeskTopActivity a)
    {
        activity = a;
    }

    @Override
    public void onClick(View v)
    {
        if (activity.panelOpen) {

            activity.slideParams.x = 0;
            activity.slideView.setLayoutParams(activity.slideParams);
            activity.slideView.startAnimation(activity.slideOutAnim);
            activity.panelOpen = false;
        } else {

            // Opening shifts the view left so only 48dp of it stays past the origin; e.g.
            // slideWidth 300px at 2x density gives 96 - 300 = -204. The overlay is shown only on
            // this path.
            activity.slideParams.x = AppUtil.dp(48)
                    - activity.slideWidth;
            activity.slideView.setLayoutParams(activity.slideParams);
            activity.overlayView.setVisibility(View.VISIBLE);
            activity.slideView.startAnimation(activity.slideInAnim);
            activity.panelOpen = true;
        }
    }
}
