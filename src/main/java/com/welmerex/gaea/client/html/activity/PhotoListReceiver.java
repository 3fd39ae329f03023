/*
 * Refreshes the photo screen when the matching broadcast arrives. The new photo list is read from
 * the intent and the activity rebuilds its photos. Then the adapter is notified and the grid moves
 * back to currentIndex.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 接收图片列表更新广播，刷新图片列表显示
 * 
 */
class PhotoListReceiver extends BroadcastReceiver {
    final PhotoActivity activity;

    PhotoListReceiver(PhotoActivity a)
    {
        activity = a;

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals("com.welmerex.gaea.client.html.activity.PhotoActivity")) {
            // 接收到广播，刷新图片列表
            Bundle bd = intent.getBundleExtra("bundle");
            // The intent must carry a Bundle under bundle holding a parcelable list under
            // photoList.
            activity.photoList = bd
                    .getParcelableArrayList("photoList");
            activity.refreshPhotos(context, true);
            activity.photoAdapter.notifyDataSetChanged();
            activity.gridView.setSelection(activity.currentIndex);
            activity.updateView();

        }
    }
}
