/*
 * Runs off the UI thread to copy or shrink every photo in PhotoSelection.selectedPhotos into the
 * activity's rootPath under a new timestamped name, using the activity's pictureWidth and
 * compressQuality. When the loop ends it sends a message with what 2000 to the activity's handler,
 * whether or not any file was written.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.os.Message;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.util.BitmapUtils;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

class PhotoCopyThread extends Thread {
	final PhotoUploadAbumActivity activity;

	PhotoCopyThread(PhotoUploadAbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		for (int i = 0; i < PhotoSelection.selectedPhotos.size(); i++) {
			PhotoItem photo = (PhotoItem) PhotoSelection.selectedPhotos.get(i);
			// Empty paths, and files missing on disk, are skipped without stopping the batch.
			if (photo.path == null || photo.path.length() <= 0) {
				continue;
			}
			String srcPhoto = photo.path;
			if (srcPhoto != null) {
				File file = new File(srcPhoto);
				if (file.exists()) {
					// If the path has no dot, the extension is left empty and the ".jpg"
					// fallback below is used.
					int dot = srcPhoto.lastIndexOf(".");
					String ext = dot >= 0 ? srcPhoto.substring(dot) : "";
					if (ext == null || ext.length() <= 0) {
						ext = ".jpg";
					}
					
					// target name: timestamp plus the last 8 chars of the subscriber or device id
					StringBuilder sb = new StringBuilder();
					// rootPath is used as a bare prefix with no separator added, so it must
					// already end with one.
					sb.append(activity.rootPath);
					SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmssSSS");
			        Calendar time=Calendar.getInstance();
			        // each photo of the batch a millisecond on, so that two copied within one keep their own names
			        time.add(Calendar.MILLISECOND, i);
			        String curtime = dateFormat.format(time.getTime());
					// The subscriber id is preferred. The device id is used only when the
					// subscriber id is null or 8 chars or shorter, and with neither the name is
					// just the timestamp.
					if(AppConfig2.getInstance().subscriberId!=null
							&&AppConfig2.getInstance().subscriberId.length()>8){
						curtime += "_"+AppConfig2.getInstance().subscriberId.substring(
								AppConfig2.getInstance().subscriberId.length()-8);
						sb.append(curtime).append(ext);
					}else if (AppConfig2.getInstance().deviceId!=null
							&&AppConfig2.getInstance().deviceId.length()>8){
						curtime += "_"+AppConfig2.getInstance().deviceId.substring(
								AppConfig2.getInstance().deviceId.length()-8);
						sb.append(curtime).append(ext);
					}else{
						sb.append(curtime).append(ext);
					}
					
					String destPhoto = sb.toString();
					// Without a target width, a quality of 0 or less, or of 100 or more, means a
					// plain copy, so the default of 100 copies the file untouched. A quality such
					// as 80 compresses at width 0. Any failed compression falls back to copying
					// the original.
					if (activity.pictureWidth <= 0) {
						if (activity.compressQuality <= 0
								|| activity.compressQuality >= 100) {
							FileUtil.copyFile(srcPhoto, destPhoto);
						}else{
							boolean ret = BitmapUtils.compressImage(srcPhoto,
									0, activity.compressQuality,
									destPhoto, true);
							if (!ret) {
								FileUtil.copyFile(srcPhoto, destPhoto);
							}
						}
					} else {
						boolean ret = BitmapUtils.compressImage(srcPhoto,
								activity.pictureWidth, activity.compressQuality,
								destPhoto, true);
						if (!ret) {
							FileUtil.copyFile(srcPhoto, destPhoto);
						}
					}
				}
			}
		}
		Logger.info("file copy end");
		Message message = new Message();
		message.what = 2000;
		activity.handler.sendMessage(message);
	}
}
