package com.welmerex.gaea.client.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a directory list: each shows the item's icon and its name in the item's colour.
 */
public class FileListAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<FileListItem> items = new ArrayList<FileListItem>();

	public FileListAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<FileListItem> list) {
		items.clear();
		items.addAll(list);
		notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row;
		ImageView icon;
		TextView text;
		if (convertView instanceof LinearLayout) {
			row = (LinearLayout) convertView;
			icon = (ImageView) row.getChildAt(0);
			text = (TextView) row.getChildAt(1);
		} else {
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding, padding, padding, padding);
			icon = new ImageView(context);
			row.addView(icon);
			text = new TextView(context);
			text.setPadding(padding, 0, 0, 0);
			row.addView(text);
		}
		FileListItem item = items.get(position);
		icon.setImageDrawable(item.getIcon());
		text.setText(item.getName());
		text.setTextColor(item.getTextColor());
		return row;
	}
}
