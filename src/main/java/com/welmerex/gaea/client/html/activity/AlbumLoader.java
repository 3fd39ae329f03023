package com.welmerex.gaea.client.html.activity;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.welmerex.gaea.client.util.SampleSizeUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Loads the camera album's images as small drawables: the media store thumbnail of the image id
 * when there is one, else the file scaled down. Results are kept softly by url.
 */
class AlbumLoader {
	final CameraAlbumActivity activity;

	final HashMap cache = new HashMap();

	final Handler handler = new Handler(Looper.getMainLooper());

	AlbumLoader(CameraAlbumActivity activity) {
		this.activity = activity;
	}

	/**
	 * The drawable at once when cached; else null, and callback gets it once loaded.
	 */
	Drawable loadDrawable(final String imageUrl, final String imageId,
			final ImageLoadCallback callback) {
		synchronized (cache) {
			SoftReference ref = (SoftReference) cache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				return (Drawable) ref.get();
			}
		}
		final ContentResolver resolver = activity.getContentResolver();
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver,
							Long.parseLong(imageId),
							MediaStore.Images.Thumbnails.MINI_KIND, null);
				} catch (Exception e) {
					bitmap = null;
				}
				if (bitmap == null && imageUrl != null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imageUrl, options);
					options.inSampleSize = SampleSizeUtil.computeSampleSize(options, 256, 256 * 256);
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(imageUrl, options);
				}
				if (bitmap == null) {
					return;
				}
				final Drawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
				synchronized (cache) {
					cache.put(imageUrl, new SoftReference(drawable));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}
}
