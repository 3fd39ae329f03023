// Stand-in for the AMap 2D SDK's BitmapDescriptor (obfuscated name "a"): a marker image.
package com.amap.api.maps2d.a;

import android.graphics.Bitmap;

/** Holds the bitmap a marker is drawn with. */
public class a_2 {
	final Bitmap bitmap;

	a_2(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
