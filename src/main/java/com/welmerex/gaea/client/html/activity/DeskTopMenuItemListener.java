/*
 * Maps the row index picked in the desktop side menu to one action. Rows 0 and 1 go to AppUtil
 * desktop helpers, and rows 2 to 4 start the settings, register and about screens. Row 5 slides in
 * the side panel and row 6 asks before exiting. Any other index does nothing.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * 门户首页侧滑面板的菜单列表选中时触发的事件，包括回到门户主页，刷新信息，设置页面，注册页面，关于，显示侧边面板，退出执行。
 * 
 */
class DeskTopMenuItemListener implements AdapterView.OnItemClickListener {

	final DeskTopActivity activity;

	DeskTopMenuItemListener(DeskTopActivity a) {
		activity = a;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		switch (position) {
		case 0:
			AppUtil.openDesktopPage(activity, false);
			break;
		case 1:
			AppUtil.openDesktopMenu(activity);
			break;
		case 2: {
			Intent intent = new Intent(activity, SettingActivity.class);
			// A negative request code means Android delivers no onActivityResult for this launch,
			// so it behaves like a plain startActivity; the same holds for rows 3 and 4.
			activity.startActivityForResult(intent, -1);
			break;
		}
		case 3: {
			Intent intent = new Intent(activity, RegisterActivity.class);
			activity.startActivityForResult(intent, -1);
			break;
		}
		case 4: {
			Intent intent = new Intent(activity, AboutActivity.class);
			activity.startActivityForResult(intent, -1);
			break;
		}
		case 5: {
			activity.sidePanel.setVisibility(View.VISIBLE);
			activity.sidePanel.bringToFront();
			activity.sidePanel.setAnimation(AnimationUtils.loadAnimation(
					activity, AppUtil.getResourceId(activity,
							"R.anim.exmobi_slide_right_in")));
			// sidePanelShown records that the panel is now visible, for other code in the activity
			// that reads the flag.
			activity.sidePanelShown = true;
			break;
		}
		case 6: {

			String confirm = StringResources.getString("exmobi_desktop_exit",
					activity);

			// Exiting goes through an ask-type confirmation alert, and
			// DeskTopActivity.exitCallback is the callback handed to that alert.
			activity.showAlert(AlertType.ALERT_ASK, confirm,
					StringResources.getString("exmobi_res_msg_ask", activity),
					DeskTopActivity.exitCallback, "", activity);
			break;
		}
		}

	}
}
