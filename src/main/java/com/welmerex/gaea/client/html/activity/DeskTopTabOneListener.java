/*
 * Switches the slide panel's list to the first tab. The tab colours swap so tab one is
 * highlighted, and its list container is shown while tab two's is hidden. The shared listView gets
 * a new MenuAdapter in mode 1 with the empty view attached, and the tip text changes to match.
 */
package com.welmerex.gaea.client.html.activity;

import android.graphics.Color;
import android.view.View;

import com.welmerex.gaea.client.common.MenuAdapter;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * 侧滑面板上应用列表的上方中向按钮，点击后显示常用应用列表，实现为设置list，刷新list数据
 * 
 */
class DeskTopTabOneListener implements View.OnClickListener {
    final DeskTopActivity activity;

    DeskTopTabOneListener(DeskTopActivity a)
    {
        activity = a;
    }

    @Override
    public void onClick(View v)
    {
        // Guarded by tabOneSelected, so tapping the already selected tab does not rebuild the
        // adapter. The second tab's listener clears the flag again.
        if (activity.tabOneSelected == false) {
            activity.tabOneSelected = true;
            activity.tabOneView.setBackgroundColor(Color
                    .parseColor("#ed6c00"));
            activity.tabTwoView.setBackgroundColor(Color
                    .parseColor("#e5e5e5"));
            activity.tabOneText.setTextColor(Color
                    .parseColor("#f7f7f7"));
            activity.tabTwoText
                    .setTextColor(android.graphics.Color.parseColor("#808080"));

            activity.tabOneList.setVisibility(View.VISIBLE);
            activity.tabTwoList.setVisibility(View.GONE);

            activity.listView.setAdapter(null);
            MenuAdapter adapter = new MenuAdapter(activity, 1);
            activity.listView.setAdapter(adapter);
            activity.listView.setEmptyView(activity.emptyView);

            activity.tipText.setTextColor(Color.parseColor("#cfcfcf"));
            activity.tipText.setText(AppUtil.getResourceId(activity,
                    "R.string.exmobi_desktop_tip_1"));
        }
    }
}
