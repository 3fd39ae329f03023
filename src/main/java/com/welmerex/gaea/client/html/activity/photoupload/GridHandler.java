package com.welmerex.gaea.client.html.activity.photoupload;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welmerex.gaea.client.config.StringResources;

/**
 * Grid screen messages: 0 when a pick is refused because the limit is reached.
 */
class GridHandler extends Handler {
	final ImageGridActivity activity;

	GridHandler(ImageGridActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			String text = StringResources.getString(
					"exmobi_cameraalbum_canselect", activity)
					+ PhotoSelection.maxCount
					+ StringResources.getString("exmobi_cameraalbum_image", activity);
			Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
		}
	}
}
