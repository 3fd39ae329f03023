package com.welmerex.gaea.client.html.activity.photoupload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.welmerex.gaea.client.util.SampleSizeUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Loads small bitmaps of photos on a worker thread (from the thumbnail file when there is one,
 * else from the photo scaled down) and keeps them softly by photo path.
 */
public class BitmapCache {
	/** Longest side the grid and album cells need. */
	static final int MAX_SIDE = 256;

	final HashMap cache = new HashMap();

	final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Hands the bitmap of path to callback at once when cached, else after loading it.
	 */
	public void load(final ImageView imageView, final String thumbPath,
			final String path, final ImageLoadCallback callback) {
		if (path == null && thumbPath == null) {
			return;
		}
		final String key = path != null ? path : thumbPath;
		Bitmap cached = null;
		synchronized (cache) {
			SoftReference ref = (SoftReference) cache.get(key);
			if (ref != null) {
				cached = (Bitmap) ref.get();
			}
		}
		if (cached != null) {
			callback.imageLoaded(imageView, cached, key);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				if (thumbPath != null && new File(thumbPath).exists()) {
					bitmap = decode(thumbPath);
				}
				if (bitmap == null && path != null) {
					bitmap = decode(path);
				}
				if (bitmap == null) {
					return;
				}
				synchronized (cache) {
					cache.put(key, new SoftReference(bitmap));
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(imageView, result, key);
					}
				});
			}
		}.start();
	}

	static Bitmap decode(String file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);
		options.inSampleSize = SampleSizeUtil.computeSampleSize(options,
				MAX_SIDE, MAX_SIDE * MAX_SIDE);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file, options);
	}

	/**
	 * Drops every cached bitmap.
	 */
	public void clear() {
		synchronized (cache) {
			cache.clear();
		}
	}
}
