/*
 * Handles a tap on a popup grid cell. It shows the cell's pressed text color and, when one is set,
 * its pressed icon. It then navigates through the layout to the item's url with its params and
 * schedules a DelayedCloseRunnable.
 */
package com.welmerex.gaea.client.html.view.tabbarmenu;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.util.AppUtil;

class PopupItemClickListener implements AdapterView.OnItemClickListener {

	final TabbarmenuLayout layout;

	PopupItemClickListener(TabbarmenuLayout com) {
		this.layout = com;
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int i, long l) {
		// The grid's position is within its own page, so the item is taken from that page's adapter.
		ImageView imageview = (ImageView) view.findViewById(AppUtil.getResourceId(TabbarmenuLayout.context, "R.id.ivAppIcon"));
		LinearLayout linearlayout = (LinearLayout) view.findViewById(AppUtil.getResourceId(TabbarmenuLayout.context,
				"R.id.exmobi_tabar_sub_gridview_bg"));
		TextView textview = (TextView) view.findViewById(AppUtil.getResourceId(TabbarmenuLayout.context, "R.id.tvAppName"));
		textview.setTextColor(layout.menuData.popupPressedTextColor);
		// Without a pressed icon the cell keeps its normal icon.
		if (((TabbarItem) adapterview.getItemAtPosition(i)).pressedIcon != null) {
			imageview.setImageDrawable(((TabbarItem) adapterview.getItemAtPosition(i)).pressedIcon);
		}
		String s = ((TabbarItem) adapterview.getItemAtPosition(i)).url;
		layout.navigateTo(s, ((TabbarItem) adapterview.getItemAtPosition(i)).params);

		// Posted on the shared handler to run 50 ms later, after the pressed look and the
		// navigation request have been issued.
		AppUtil.handler.postDelayed(new DelayedCloseRunnable(PopupItemClickListener.this), 50L);
	}

}
