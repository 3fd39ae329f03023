package com.welmerex.gaea.client.html.activity.photoupload;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Called on the main thread when BitmapCache has a bitmap for an image view; params[0] is the
 * photo's path, which the view's tag must still match.
 */
public interface ImageLoadCallback {
	void imageLoaded(ImageView imageView, Bitmap bitmap, Object... params);
}
