package com.welmerex.gaea.client.html.activity.photoupload;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Album screen messages: 2000 when PhotoCopyThread has copied the picks (close with success and
 * the folder they were copied to),
 * 2001 on the back key (close).
 */
class AlbumHandler extends Handler {
	final PhotoUploadAbumActivity activity;

	AlbumHandler(PhotoUploadAbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2000:
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			activity.setResult(Activity.RESULT_OK, new Intent().putExtra("dir", activity.rootPath));
			activity.finish();
			break;
		case 2001:
			activity.goBack();
			break;
		default:
			break;
		}
	}
}
