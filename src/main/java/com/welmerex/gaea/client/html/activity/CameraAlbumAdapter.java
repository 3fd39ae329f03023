/*
 * Feeds a grid of album photos, where each item is a HashMap holding a "path" and an "image_id"
 * string. Creating the adapter installs a new AlbumLoader on the activity, and getView uses it to
 * fetch each thumbnail, showing a loading image until one is ready. Cells are recycled through a
 * ViewHolder kept in the view's tag. Each cell's check mark follows the activity's selectedIds
 * set.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;

class CameraAlbumAdapter extends BaseAdapter {
	private ArrayList items;
	private LayoutInflater inflater;
	final CameraAlbumActivity albumActivity;

	public CameraAlbumAdapter(CameraAlbumActivity albumActivity,
			Context context, ArrayList items) {
		this.albumActivity = albumActivity;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		// getView reads albumActivity.albumLoader, so this assignment must happen before the grid
		// asks for any cell.
		albumActivity.albumLoader = new AlbumLoader(albumActivity );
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
		// The id is just the position, so an item's id changes if items before it are inserted or
		// removed.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder(this);
			convertView = inflater.inflate(
					AppUtil.getResourceId(albumActivity,
							"R.layout.exmobi_camera_album_item"), null);
			// columns of about 100dp each, cells square after 10dp spacing per column
			int numCollums = (int) (AppConfig2.getInstance().getScreenWidth() / (100.0F * AppConfig2
					.getInstance().density));
			// Example: a screen 720 px wide at density 2 gives 720 / 200 = 3.6, truncated to 3
			// columns, and a cell side of (720 - 3*10*2) / 3 = 220 px, which is used as the row
			// height.
			int cellWidth = (int) ((AppConfig2.getInstance().getScreenWidth() - numCollums* 10* AppConfig2
							.getInstance().density) / numCollums);
			convertView.setLayoutParams((new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, cellWidth)));
			holder.imageView = (ImageView) convertView
					.findViewById(AppUtil.getResourceId(
							albumActivity,
							"R.id.exmobi_photoImageView"));
			holder.checkBox = (ImageView) convertView
					.findViewById(AppUtil.getResourceId(
							albumActivity,
							"R.id.exmobi_photoCheckBox"));
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String imageUrl = (String) ((HashMap) items.get(position))
				.get("path");
		String id = (String) ((HashMap) items.get(position))
				.get("image_id");
		// The URL is set as the tag before the load is requested, so a recycled cell always
		// carries the path of the item it now shows.
		holder.imageView.setTag(imageUrl);
		Drawable drawable = albumActivity.albumLoader.loadDrawable(imageUrl,
				id, new ImageLoadCallback(this));
		if (drawable == null) {
			holder.imageView
					.setImageResource(AppUtil.getResourceId(
							albumActivity,
							"R.drawable.exmobi_camera_loading"));
		} else {
			holder.imageView.setImageDrawable(drawable);
		}
		if (albumActivity.selectedIds.contains(id)) {
			holder.checkBox
					.setImageResource(AppUtil.getResourceId(
							albumActivity,
							"R.drawable.exmobi_photo_album_selected"));
		} else {
			holder.checkBox
					.setImageResource(AppUtil.getResourceId(
							albumActivity,
							"R.drawable.exmobi_photo_album_noselect"));

		}
		// The listener is set on every bind, not only on inflation, because a recycled cell must
		// toggle the id of its new item.
		holder.checkBox
				.setOnClickListener(new SelectClickListener(this,id ));
		return convertView;
	}
	
}
