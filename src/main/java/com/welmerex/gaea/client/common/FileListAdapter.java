package com.welmerex.gaea.client.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.AppItem;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.util.ArrayList;

/**
 * A list of apps on the desktop: each row shows an app's icon, name and description, and its item
 * is the AppItem a tap opens.
 */
public class FileListAdapter extends BaseAdapter {
	protected final Context context;
	protected final ArrayList<AppItem> items = new ArrayList<AppItem>();

	public FileListAdapter(Context context) {
		this.context = context;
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
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(AppUtil.getResourceId(context, "R.layout.exmobi_desktop_appview_list_item"), null);
		}
		AppItem item = items.get(position);
		ImageView icon = (ImageView) row.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_desktop_appview_list_item_icon"));
		TextView name = (TextView) row.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_desktop_appview_list_item_text"));
		TextView comment = (TextView) row.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_desktop_appview_list_item_conment"));
		Drawable drawable = item.iconPath == null ? null : FileUtil.loadDrawable(item.iconPath, context);
		if (drawable == null) {
			drawable = context.getResources().getDrawable(AppUtil.getResourceId(context, "R.drawable.exmobi_native_grid_icon"));
		}
		icon.setImageDrawable(drawable);
		name.setText(item.name);
		comment.setText(item.description);
		return row;
	}
}
