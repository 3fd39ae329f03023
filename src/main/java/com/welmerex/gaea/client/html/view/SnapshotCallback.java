package com.welmerex.gaea.client.html.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.mapapi.map.BaiduMap;

/**
 * Receives a picture of the Baidu map and scales it into the view's snapshot bitmap, which the
 * page draws in place of the live map while the map cannot be shown.
 */
class SnapshotCallback implements BaiduMap.SnapshotReadyCallback {
	final ViewPageCallback owner;

	SnapshotCallback(ViewPageCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onSnapshotReady(Bitmap snapshot) {
		Bitmap target = owner.snapshotBitmap;
		if (snapshot == null || target == null || target.isRecycled() || !target.isMutable()) {
			return;
		}
		Canvas canvas = new Canvas(target);
		canvas.drawBitmap(snapshot, null, new Rect(0, 0, target.getWidth(), target.getHeight()),
				new Paint(Paint.FILTER_BITMAP_FLAG));
	}
}
