/*
 * Toggles the operation menu of a finished-download row, keeping its state on the shared adapter.
 * Tapping the row whose menu is open hides it, and tapping another row shows that row's menu and
 * hides the previous one. Whichever branch runs, the tapped row's layout ends up as
 * adapter.selectedLayout.
 */
package com.welmerex.gaea.client.common;

import android.view.View;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.util.AppUtil;

/**
 * 点击进行文件操作，弹出Menu菜单
 */
 class OperationMenuClickListener implements View.OnClickListener {
	
	// item根视图
	View itemView;
	// listView绑定的adapter
	DownloadedListAdapter adapter;
	// item布局视图
	RelativeLayout itemLayout;
	
	OperationMenuClickListener(DownloadedListAdapter adapter,
			View itemView, RelativeLayout itemLayout){
		this.adapter = adapter;
		this.itemView = itemView;
		this.itemLayout = itemLayout;
	}
	
	public void onClick(View v) {
		// 点击事件处理
		View operationMenu = itemView
				.findViewById(AppUtil.getResourceId(adapter.context, "R.id.exmobi_operation_menu_layout"));
		if (!adapter.menuVisible) {
			operationMenu.setVisibility(View.VISIBLE);

			adapter.selectedMenu = operationMenu;
			adapter.menuVisible = true;
		} else {
			// Identity comparison: the same menu view means the same row, so the menu closes and
			// the shared state is cleared.
			if (operationMenu == adapter.selectedMenu) {
				operationMenu.setVisibility(View.GONE);

				adapter.selectedMenu = null;
				adapter.menuVisible = false;
			} else {
				operationMenu.setVisibility(View.VISIBLE);

				adapter.selectedMenu.setVisibility(View.GONE);

				adapter.selectedMenu = operationMenu;
				adapter.menuVisible = true;
			}

		}

		adapter.selectedLayout = itemLayout;
	}

}
