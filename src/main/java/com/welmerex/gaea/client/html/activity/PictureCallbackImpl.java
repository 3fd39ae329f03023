package com.welmerex.gaea.client.html.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.widget.ImageView;

import com.welmerex.gaea.client.util.ThumbnailUtil;

/**
 * Takes each shot of the continuous camera: turns it upright, saves it, shows its thumbnail,
 * counts it and starts the preview again for the next shot.
 */
class PictureCallbackImpl implements Camera.PictureCallback {
	final ContinueCameraActivity activity;

	PictureCallbackImpl(ContinueCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		try {
			if (data != null) {
				Bitmap taken = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (taken != null) {
					if (activity.rotation != 0) {
						Matrix matrix = new Matrix();
						matrix.postRotate(activity.rotation);
						Bitmap turned = Bitmap.createBitmap(taken, 0, 0,
								taken.getWidth(), taken.getHeight(), matrix, true);
						if (turned != taken) {
							taken.recycle();
						}
						taken = turned;
					}
					if (activity.photo != null) {
						activity.photo.recycle();
					}
					activity.photo = taken;
					activity.savePicture();
					activity.selectedCount++;

					Bitmap thumb = ThumbnailUtil.createThumbnail(taken, 100, 100);
					Matrix matrix = new Matrix();
					matrix.postRotate(-activity.rotation);
					Bitmap oldThumbnail = activity.thumbnail;
					activity.thumbnail = Bitmap.createBitmap(thumb, 0, 0,
							thumb.getWidth(), thumb.getHeight(), matrix, true);
					if (thumb != activity.thumbnail) {
						thumb.recycle();
					}
					activity.pictureView.setImageBitmap(activity.thumbnail);
					if (oldThumbnail != null && oldThumbnail != activity.thumbnail) {
						oldThumbnail.recycle();
					}
					activity.pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					activity.pictureView.setPadding(8, 8, 8, 8);
					activity.hasPhoto = true;
				}
			}
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			activity.takePhotoButton.setEnabled(true);
			if (activity.orientationListener != null) {
				activity.orientationListener.enable();
			}
		}
	}
}
