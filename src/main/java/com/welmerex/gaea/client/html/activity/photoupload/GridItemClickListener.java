package com.welmerex.gaea.client.html.activity.photoupload;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a grid cell outside its picture and check box toggles the photo like its check box.
 */
class GridItemClickListener implements AdapterView.OnItemClickListener {
	final ImageGridActivity activity;

	GridItemClickListener(ImageGridActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		PhotoViewHolder holder = (PhotoViewHolder) view.getTag();
		if (holder != null) {
			holder.checkBox.performClick();
		}
	}
}
