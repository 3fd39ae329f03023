/*
 * Switches the slide panel's list to the second tab. It mirrors the first tab's listener with the
 * colours reversed, MenuAdapter mode 4 and the second tip string.
 */
package com.welmerex.gaea.client.html.activity;

import android.graphics.Color;
import android.view.View;

import com.welmerex.gaea.client.common.MenuAdapter;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * 侧滑面板上应用列表的上方左向按钮，点击后显示所有应用列表，实现为设置list，刷新list数据
 * 
 */
class DeskTopTabTwoListener implements View.OnClickListener {
    final DeskTopActivity activity;

    DeskTopTabTwoListener(DeskTopActivity a)
    {
        activity = a;
    }

    @Override
    public void onClick(View v)
    {
        // Unlike the first tab, this has no guard, so every tap rebuilds the adapter. Clearing
        // tabOneSelected is what lets the next tap on tab one run its own switch.
        activity.tabOneSelected = false;
        activity.tabOneView.setBackgroundColor(Color
                .parseColor("#e5e5e5"));
        activity.tabTwoView.setBackgroundColor(Color
                .parseColor("#ed6c00"));
        activity.tabOneText.setTextColor(Color
                .parseColor("#808080"));
        activity.tabTwoText
                .setTextColor(android.graphics.Color.parseColor("#f7f7f7"));

        activity.tabOneList.setVisibility(View.GONE);
        activity.tabTwoList.setVisibility(View.VISIBLE);

        activity.listView.setAdapter(null);
        MenuAdapter adapter = new MenuAdapter(activity, 4);
        activity.listView.setAdapter(adapter);
        activity.listView.setEmptyView(activity.emptyView);

        activity.tipText.setTextColor(Color.parseColor("#cfcfcf"));
        activity.tipText.setText(AppUtil.getResourceId(activity,
                "R.string.exmobi_desktop_tip_2"));
    }
}
