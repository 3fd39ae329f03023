package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.Toast;

import com.welmerex.gaea.client.config.StringResources;

/**
 * Toggles one album image in or out of the selection, within the activity's limit.
 */
class SelectClickListener implements View.OnClickListener {
	final CameraAlbumAdapter adapter;
	final String id;

	SelectClickListener(CameraAlbumAdapter adapter, String id) {
		this.adapter = adapter;
		this.id = id;
	}

	@Override
	public void onClick(View v) {
		CameraAlbumActivity activity = adapter.albumActivity;
		if (activity.selectedIds.contains(id)) {
			activity.selectedIds.remove(id);
		} else if (activity.selectedCount + activity.selectedIds.size() < activity.maxCount) {
			activity.selectedIds.add(id);
		} else {
			Toast.makeText(activity, StringResources.getString("exmobi_cameraalbum_canselect", activity)
					+ activity.maxCount
					+ StringResources.getString("exmobi_cameraalbum_image", activity),
					Toast.LENGTH_SHORT).show();
			return;
		}
		activity.updateTitle();
		adapter.notifyDataSetChanged();
	}
}
