// Stand-in for the AMap 2D SDK's BitmapDescriptorFactory (obfuscated name "b").
package com.amap.api.maps2d.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Makes marker images from a drawable resource or a bitmap; null when there is no image. */
public class b {
	private static Context context;

	/** Keeps the context resources are decoded through (the MapView sets it). */
	public static void init(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	public static a_2 a(int resId) {
		if (context == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		return bitmap == null ? null : new a_2(bitmap);
	}

	public static a_2 a(Bitmap bitmap) {
		return bitmap == null ? null : new a_2(bitmap);
	}
}
