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
		// Index i is used directly in popupItems, but the grid's position is within its own page,
		// so on later pages it points at a first-page item.
		ImageView imageview = (ImageView) view.findViewById(AppUtil.getResourceId(TabbarmenuLayout.context, "R.id.ivAppIcon"));
		LinearLayout linearlayout = (LinearLayout) view.findViewById(AppUtil.getResourceId(TabbarmenuLayout.context,
				"R.id.exmobi_tabar_sub_gridview_bg"));
		TextView textview = (TextView) view.findViewById(AppUtil.getResourceId(TabbarmenuLayout.context, "R.id.tvAppName"));
		textview.setTextColor(layout.menuData.popupPressedTextColor);
		if (((TabbarItem) layout.menuData.popupItems.get(i)).pressedIcon != null) {
			imageview.setImageDrawable(((TabbarItem) layout.menuData.popupItems.get(i)).pressedIcon);
		}
		String s = ((TabbarItem) layout.menuData.popupItems.get(i)).url;
		layout.navigateTo(s, ((TabbarItem) layout.menuData.popupItems.get(i)).params);

		// The short delay lets the pressed look show before the popup closes.
		AppUtil.handler.postDelayed(new DelayedCloseRunnable(PopupItemClickListener.this), 50L);
	}

}
