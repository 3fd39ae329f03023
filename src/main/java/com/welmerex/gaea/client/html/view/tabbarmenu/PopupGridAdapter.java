/*
 * Adapter for one page of the popup grid. The constructor copies the slice of the full item list
 * that belongs to page idex, and getView fills each cell with the item's normal icon, its title,
 * and the popup text color and size from the menu data. The slice size comes from
 * TabbarmenuLayout.pageSize, so buildPages must set that value before it creates adapters.
 */
package com.welmerex.gaea.client.html.view.tabbarmenu;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.util.AppUtil;

import java.util.ArrayList;

public class PopupGridAdapter extends BaseAdapter {

	private ArrayList items; // A List for storing the loaded Items
	private PackageManager packageManager;
	private Context context;
	private TabbarMenuData menuData;
	boolean loaded = false;
	Animation firstAnimation;
	Animation secondAnimation;

	public PopupGridAdapter(final Context context, final ArrayList libraryItems,
			int idex, TabbarMenuData mData) {
		this.context = context;
		menuData = mData;
		packageManager = context.getPackageManager();
		items = new ArrayList();
		loaded = true;
		firstAnimation = AnimationUtils
				.loadAnimation(this.context, AppUtil.getResourceId(
						this.context,"R.anim.exmobi_collistion_first"));
		secondAnimation = AnimationUtils
				.loadAnimation(this.context, AppUtil.getResourceId(
						this.context,"R.anim.exmobi_collistion_second"));

		// Example: pageSize 8 and idex 1 give start 8 and end 16, so with 11 items the page holds
		// items 8 to 10; an idex past the end of the list leaves the page empty.
		int start = TabbarmenuLayout.pageSize * idex;
		int end = TabbarmenuLayout.pageSize + start;
		for (int i = start; i < libraryItems.size(); i++) {
			if (i < end) {
				items.add(libraryItems.get(i));
			}

		}

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// Recycled rows are reused as they are, and every visible field is overwritten below
			// so no stale content survives.
			row = LayoutInflater.from(context).inflate(AppUtil.getResourceId(
					context,"R.layout.exmobi_tabmune_pop_item"), null);
		}
		final TabbarItem item = (TabbarItem) items.get(position);

		ImageView imageView = (ImageView) row.findViewById(AppUtil.getResourceId(context,
				 "R.id.ivAppIcon"));

		TextView labelView = (TextView) row.findViewById(AppUtil.getResourceId(context,
				 "R.id.tvAppName"));


		imageView.setImageDrawable(item.normalIcon);
		labelView.setText(item.title);
		labelView.setTextColor(menuData.popupTextColor);
		labelView.setTextSize(menuData.popupTextSize);

		// Positions 0 to 3 get the first animation, positions 4 to 7 the second, and any later
		// position gets none.
		if (position <= 3) {
			row.startAnimation(firstAnimation);
		} else if (position <= 7) {
			row.startAnimation(secondAnimation);
		}

		return row;
	}
}
