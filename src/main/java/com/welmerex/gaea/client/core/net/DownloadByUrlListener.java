package com.welmerex.gaea.client.core.net;

import android.content.Context;
import android.content.DialogInterface;

import com.welmerex.gaea.client.core.event.NetRequest;
import com.welmerex.gaea.client.util.AppUtil;

import java.io.File;

/**
 * Answer to "the file is already downloaded, download it again?" for a download saved under
 * the name its link carried: on yes the old copy is deleted and the download request is sent.
 */
class DownloadByUrlListener implements DialogInterface.OnClickListener {
	final LogicManager outer;
	final NetRequest request;
	final Context context;

	DownloadByUrlListener(LogicManager outer, NetRequest request, Context context) {
		this.outer = outer;
		this.request = request;
		this.context = context;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which != DialogInterface.BUTTON_POSITIVE) {
			return;
		}
		if (request.fileName != null && request.fileName.length() > 0) {
			File old = new File(AppUtil.getFilePath("download", request.fileName));
			if (old.exists()) {
				old.delete();
			}
		}
		outer.aSend(3, request, context);
	}
}
