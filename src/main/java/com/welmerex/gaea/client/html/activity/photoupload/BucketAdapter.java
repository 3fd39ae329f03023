/*
 * Backs the album grid. Each cell shows one PhotoBucket's name, its count and a cover thumbnail
 * from its first photo, loaded through a BitmapCache that the adapter owns. Cells are recycled
 * with a BucketViewHolder kept in the view tag. The adapter keeps a reference to the list it was
 * given, which must hold PhotoBucket objects.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.util.AppUtil;

import java.util.List;

public class BucketAdapter extends BaseAdapter {
	final String logTag = this.getClass().getSimpleName();

	Activity activity;

	List buckets;

	BitmapCache bitmapCache;

	ImageLoadCallback imageCallback = new BucketImageCallback(this);

	public BucketAdapter(Activity activity, List buckets) {
		this.activity = activity;
		this.buckets = buckets;
		bitmapCache = new BitmapCache();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells instead of failing.
		return buckets != null ? buckets.size() : 0;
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
		BucketViewHolder holder = null;
		// Only a fresh view is inflated and looked up; a recycled one gets its holder back from
		// the tag, so the findViewById calls run once per cell view.
		if (convertView == null) {
			holder = new BucketViewHolder(this);
			convertView = View.inflate(
					activity,
					AppUtil.getResId(activity,
							"R.layout.exmobi_photoupload_item_image_bucket"),
					null);
			holder.imageView = (ImageView) convertView.findViewById(AppUtil
					.getResId(activity, "R.id.exmobi_photoupload_image"));
			holder.selectedIcon = (ImageView) convertView
					.findViewById(AppUtil.getResId(activity,
							"R.id.exmobi_photoupload_isselected"));
			holder.nameView = (TextView) convertView.findViewById(AppUtil
					.getResId(activity, "R.id.exmobi_photoupload_name"));
			convertView.setTag(holder);
		} else {
			holder = (BucketViewHolder) convertView.getTag();
		}

		PhotoBucket bucket = (PhotoBucket) buckets.get(position);
		holder.nameView.setText(bucket.name + " (" + bucket.count + ")");
		// The selection mark is hidden on every bind, recycled views included.
		holder.selectedIcon.setVisibility(View.GONE);

		if (bucket.photos != null && bucket.photos.size() > 0) {
			// the first photo of the bucket serves as its cover
			String thumbPath = ((PhotoItem) bucket.photos.get(0)).thumbPath;
			final String path = ((PhotoItem) bucket.photos.get(0)).path;
			holder.imageView.setTag(path);
			bitmapCache.load(holder.imageView, thumbPath, path, imageCallback);
		} else {
			// Clearing the image keeps a recycled view from still showing the cover of the album
			// it held before.
			holder.imageView.setImageBitmap(null);
			Log.e(logTag, "no images in bucket " + bucket.name);
		}
		return convertView;
	}
}
