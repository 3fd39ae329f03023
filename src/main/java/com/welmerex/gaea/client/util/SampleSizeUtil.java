package com.welmerex.gaea.client.util;

import android.graphics.BitmapFactory;

/**
 * The decode sample size (a power of two) that keeps a bitmap within a minimum side length and a
 * maximum number of pixels, from its bounds as decoded with inJustDecodeBounds.
 */
public class SampleSizeUtil {

	/** minSideLength or maxPixels of -1 means no limit of that kind. */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxPixels) {
		int initial = computeInitialSampleSize(options, minSideLength, maxPixels);
		if (initial <= 8) {
			int size = 1;
			while (size < initial) {
				size <<= 1;
			}
			return size;
		}
		return (initial + 7) / 8 * 8;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lower = maxPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxPixels));
		int upper = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		if (upper < lower) {
			return lower;
		}
		if (maxPixels == -1 && minSideLength == -1) {
			return 1;
		}
		return minSideLength == -1 ? lower : upper;
	}
}
