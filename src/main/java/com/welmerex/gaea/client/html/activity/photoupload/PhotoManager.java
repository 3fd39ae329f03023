package com.welmerex.gaea.client.html.activity.photoupload;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the phone's photos from the media store and groups them into albums (buckets), with the
 * thumbnail file of each photo where the store has one.
 */
public class PhotoManager {
	private static PhotoManager instance;

	ContentResolver resolver;

	/** image id to thumbnail file */
	final HashMap thumbnails = new HashMap();

	/** bucket id to PhotoBucket, in the order first met */
	final HashMap buckets = new HashMap();

	final List bucketOrder = new ArrayList();

	boolean built;

	private PhotoManager() {
	}

	public static synchronized PhotoManager getInstance() {
		if (instance == null) {
			instance = new PhotoManager();
		}
		return instance;
	}

	/**
	 * Forgets the albums read before, so the next getAlbums reads the store again.
	 */
	public void init() {
		built = false;
		thumbnails.clear();
		buckets.clear();
		bucketOrder.clear();
	}

	public void init(Context context) {
		if (context != null) {
			resolver = context.getContentResolver();
		}
	}

	/**
	 * The albums as a list of PhotoBucket; refresh reads the store again even if read before.
	 */
	public synchronized List getAlbums(boolean refresh) {
		if (refresh || !built) {
			init();
			build();
		}
		List result = new ArrayList();
		for (Iterator it = bucketOrder.iterator(); it.hasNext();) {
			result.add(buckets.get(it.next()));
		}
		return result;
	}

	private void build() {
		if (resolver == null) {
			return;
		}
		readThumbnails();
		String[] columns = new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATA };
		Cursor cursor = resolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					String bucketId = cursor.getString(1);
					String bucketName = cursor.getString(2);
					String path = cursor.getString(3);
					if (path == null) {
						continue;
					}
					PhotoBucket bucket = (PhotoBucket) buckets.get(bucketId);
					if (bucket == null) {
						bucket = new PhotoBucket();
						bucket.name = bucketName;
						buckets.put(bucketId, bucket);
						bucketOrder.add(bucketId);
					}
					PhotoItem item = new PhotoItem();
					item.path = path;
					item.thumbPath = (String) thumbnails.get(id);
					bucket.photos.add(item);
					bucket.count++;
				}
			} finally {
				cursor.close();
			}
		}
		built = true;
	}

	private void readThumbnails() {
		String[] columns = new String[] { MediaStore.Images.Thumbnails.IMAGE_ID,
				MediaStore.Images.Thumbnails.DATA };
		Cursor cursor = resolver.query(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns,
				null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					thumbnails.put(cursor.getString(0), cursor.getString(1));
				}
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * Drops the albums and the context once a screen is done with them.
	 */
	public void release() {
		init();
		resolver = null;
	}
}
