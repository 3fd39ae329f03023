package com.welmerex.gaea.client.html.activity.photoupload;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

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
		// The photo came from the media store, so it is handed over by its content uri.
		Cursor cursor = adapter.activity.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=?", new String[] { item.path }, null);
		if (cursor == null) {
			return;
		}
		long id = -1;
		try {
			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		if (id < 0) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(ContentUris.withAppendedId(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (intent.resolveActivity(adapter.activity.getPackageManager()) != null) {
			adapter.activity.startActivityForResult(intent, position);
		}
	}
}
