package com.welmerex.gaea.client.html.view;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Bitmaps decoded for one page, kept under the page's number so that they are recycled together
 * when the page is released.
 */
public class ImageCache {
	private static ImageCache instance;
	/** Page number to a map of image key to bitmap. */
	private final HashMap pages = new HashMap();

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * Keeps a bitmap decoded for the page with the given number.
	 */
	public synchronized void put(long page, String key, Bitmap bitmap) {
		HashMap images = (HashMap) pages.get(Long.valueOf(page));
		if (images == null) {
			images = new HashMap();
			pages.put(Long.valueOf(page), images);
		}
		images.put(key, bitmap);
	}

	/**
	 * Recycles and forgets every bitmap kept for the page with the given number.
	 */
	public synchronized void release(long page) {
		HashMap images = (HashMap) pages.remove(Long.valueOf(page));
		if (images == null) {
			return;
		}
		Iterator it = images.values().iterator();
		while (it.hasNext()) {
			Bitmap bitmap = (Bitmap) it.next();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		images.clear();
	}
}
