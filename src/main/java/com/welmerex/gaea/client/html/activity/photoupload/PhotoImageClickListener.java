package com.welmerex.gaea.client.html.activity.photoupload;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

/**
 * A tap on a grid picture opens the photo full size in the phone's image viewer; the grid
 * refreshes its selection when the viewer returns.
 */
class PhotoImageClickListener implements View.OnClickListener {
	final PhotoGridAdapter adapter;
	final int position;

	PhotoImageClickListener(PhotoGridAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		PhotoItem item = (PhotoItem) PhotoSelection.allPhotos.get(position);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(item.path)), "image/*");
		if (intent.resolveActivity(adapter.activity.getPackageManager()) != null) {
			adapter.activity.startActivityForResult(intent, position);
		}
	}
}
