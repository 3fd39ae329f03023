package com.welmerex.gaea.client.html.activity.photoupload;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Opens the photo grid of the tapped album, with the title bar styles of the album screen.
 */
class AlbumItemClickListener implements AdapterView.OnItemClickListener {
	final PhotoUploadAbumActivity activity;

	AlbumItemClickListener(PhotoUploadAbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		PhotoBucket bucket = (PhotoBucket) activity.albums.get(position);
		Intent intent = new Intent(activity, ImageGridActivity.class);
		intent.putExtra("imagelist", (Serializable) new ArrayList(bucket.photos));
		intent.putExtra("leftextcolor", activity.leftTextColor);
		intent.putExtra("rightextcolor", activity.rightTextColor);
		intent.putExtra("centertextcolor", activity.centerTextColor);
		intent.putExtra("leftfontsize", activity.leftFontSize);
		intent.putExtra("rightfontsize", activity.rightFontSize);
		intent.putExtra("centerfontsize", activity.centerFontSize);
		activity.startActivity(intent);
	}
}
