/*
 * Feeds the photo grid from the static PhotoSelection.allPhotos. The constructor refills that list
 * from the given list after marking photos already in PhotoSelection.selectedPhotos. Each bind
 * loads a thumbnail through the adapter's own BitmapCache, draws the checkbox from the item's
 * selected flag, and attaches new click listeners for the image and the checkbox. Selection
 * changes are reported to the public SelectCountListener. PhotoSelectListener messages the Handler
 * when the limit blocks a pick.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.util.AppUtil;

import java.util.Iterator;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {
	final String logTag = this.getClass().getSimpleName();
	public SelectCountListener listener = null;

	Activity activity;

	Handler handler;

	BitmapCache bitmapCache;

	ImageLoadCallback imageCallback = new PhotoImageCallback(this);

	public PhotoGridAdapter(Activity activity, List photos, Handler handler) {
		this.activity = activity;

		// allPhotos is shared static state, so it is emptied first; otherwise photos of an earlier
		// album would stay in the grid.
		PhotoSelection.allPhotos.clear();
		// mark photos that are already in the selection
		if (photos.size() > 0 && PhotoSelection.selectedPhotos.size() > 0) {
			for (Iterator it = photos.iterator(); it.hasNext();) {
				PhotoItem photoi = (PhotoItem) it.next();
				for (Iterator iterator = PhotoSelection.selectedPhotos
						.iterator(); iterator.hasNext();) {
					PhotoItem photo = (PhotoItem) iterator.next();
					// Matching is by path, so a PhotoItem from the new list is marked even though
					// it is a different object from the one in the selection. Each path in the
					// given list must be non-null.
					if (photoi.path.equals(photo.path)) {
						photoi.selected = true;
					}
				}
			}
		}
		PhotoSelection.allPhotos.addAll(photos);
		bitmapCache = new BitmapCache();
		this.handler = handler;
	}

	public void setListener(SelectCountListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return PhotoSelection.allPhotos != null ? PhotoSelection.allPhotos
				.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoViewHolder holder = null;
		if (convertView == null) {
			holder = new PhotoViewHolder(this);
			convertView = View.inflate(activity, AppUtil.getResId(activity,
					"R.layout.exmobi_photoupload_item_image_grid"), null);
			
			// about 100dp per column, 10dp spacing per column
			int column = (int)(AppConfig2.getInstance().getScreenWidth()/(100*AppConfig2.getInstance().density));
			// For a 1080 px wide screen at density 3, column is 1080/300 = 3 (truncated from 3.6)
			// and item_width is (1080 - 90)/3 = 330 px. That width becomes the cell height, and
			// the checkbox gets half of it, 165 px.
			int item_width = (int)((AppConfig2.getInstance().getScreenWidth()-10*column*AppConfig2.getInstance().density)/column);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, item_width));
			holder.imageView = (ImageView) convertView.findViewById(AppUtil
					.getResId(activity, "R.id.exmobi_photoImageView"));
			
			holder.checkBox = (ImageView) convertView.findViewById(AppUtil
					.getResId(activity, "R.id.exmobi_photoCheckBox"));
			
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)holder.checkBox.getLayoutParams();
			if(lp!=null){
				lp.width = item_width/2;
				lp.height = item_width/2;
			}
			
			
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setTag(holder);
		} else {
			holder = (PhotoViewHolder) convertView.getTag();
		}

		PhotoItem item = (PhotoItem) PhotoSelection.allPhotos.get(position);
		holder.imageView.setTag(item.path);
		bitmapCache.load(holder.imageView, item.thumbPath, item.path,
				imageCallback);

		if (item.selected) {
			holder.checkBox.setImageResource(AppUtil.getResId(activity,
					"R.drawable.exmobi_photo_album_selected"));
		} else {
			holder.checkBox.setImageResource(AppUtil.getResId(activity,
					"R.drawable.exmobi_photo_album_noselect"));
		}
		// New listeners are made on each bind because a recycled view must act on its current
		// position and item, not on the ones it was first built for.
		holder.imageView.setOnClickListener(new PhotoImageClickListener(this,
				position));
		holder.checkBox.setOnClickListener(new PhotoSelectListener(this,
				position, item, holder));
		return convertView;
	}
}
