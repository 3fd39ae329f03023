package com.welmerex.gaea.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap work for photos and view images: decoding, scaling, rounding, drawing Drawables into
 * bitmaps, and saving (or re-compressing) image files as JPEG.
 */
public class BitmapUtils {

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** The drawable drawn into a new width x height bitmap. */
	public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
		if (drawable == null) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/** Base64 (no line breaks) of the UTF-8 bytes of text; "" for none. */
	public static String encodeBase64(String text) {
		if (text == null) {
			return "";
		}
		try {
			return android.util.Base64.encodeToString(text.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}

	public static Bitmap toBitmap(Drawable drawable) {
		return drawableToBitmap(drawable);
	}

	/** A copy of the bitmap with its corners rounded by radius pixels. */
	public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
		if (bitmap == null) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return out;
	}

	public static Bitmap roundCorners(Bitmap bitmap, int radius) {
		return toRoundCorner(bitmap, radius);
	}

	/** The bitmap scaled to width by height; null stays null. */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean filter) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, filter);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return scaleBitmap(bitmap, width, height, true);
	}

	public static Bitmap scale(Bitmap bitmap, int width, int height, boolean filter) {
		return scaleBitmap(bitmap, width, height, filter);
	}

	/** A bitmap from Base64 image data; null when it does not decode. */
	public static Bitmap decodeBitmap(String base64) {
		try {
			byte[] data = Base64.decode(base64, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** Writes the bitmap as JPEG of the quality (0..100); false when it cannot be written. */
	public static boolean saveBitmap(Bitmap bitmap, int quality, String path) {
		if (bitmap == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static boolean saveBitmap(Bitmap bitmap, String path) {
		return saveBitmap(bitmap, 100, path);
	}

	/** Saves the bitmap scaled to exactly width by height. */
	public static boolean saveBitmap(Bitmap bitmap, String path, int width, int height, int quality) {
		return saveBitmap(scaleBitmap(bitmap, width, height, true), quality, path);
	}

	/**
	 * Saves the bitmap scaled down to fit maxWidth by maxHeight (0 leaves that side free),
	 * keeping its proportions; smaller bitmaps are saved as they are.
	 */
	public static boolean saveScaledBitmap(Bitmap bitmap, String path, int maxWidth, int maxHeight, int quality) {
		if (bitmap == null) {
			return false;
		}
		double ratio = 1.0;
		if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
			ratio = Math.min(ratio, maxWidth / (double) bitmap.getWidth());
		}
		if (maxHeight > 0 && bitmap.getHeight() > maxHeight) {
			ratio = Math.min(ratio, maxHeight / (double) bitmap.getHeight());
		}
		if (ratio < 1.0) {
			bitmap = scaleBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * ratio)), Math.max(1, (int) (bitmap.getHeight() * ratio)), true);
		}
		return saveBitmap(bitmap, quality, path);
	}

	private static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Re-saves the image at source to target as JPEG of the quality, scaled down to width (0 keeps
	 * its size; the height follows the proportions when keepRatio). False when it cannot be read.
	 */
	public static boolean compressImage(String source, int width, int quality, String target, boolean keepRatio) {
		Bitmap bitmap = decodeFile(source);
		if (bitmap == null) {
			return false;
		}
		if (width > 0 && bitmap.getWidth() > width) {
			int height = keepRatio ? bitmap.getHeight() * width / bitmap.getWidth() : bitmap.getHeight();
			bitmap = scaleBitmap(bitmap, width, Math.max(1, height), true);
		}
		return saveBitmap(bitmap, quality, target);
	}

	/** As compressImage with proportions kept; returns target, or source when it failed. */
	public static String compressImage(String source, int width, String target, int quality) {
		return compressImage(source, width, quality, target, true) ? target : source;
	}

	/** Re-compresses the image file in place at the quality; returns its path. */
	public static String compressImage(String path, int quality, Context context) {
		compressImage(path, 0, quality, path, true);
		return path;
	}

	/** Saves source to target scaled down to fit width by height (0 leaves a side free), quality 85. */
	public static boolean compressImage(String source, String target, int width, int height, Context context) {
		Bitmap bitmap = decodeFile(source);
		return bitmap != null && saveScaledBitmap(bitmap, target, width, height, 85);
	}

	public static boolean scaleImageByWidth(String source, String target, int width, int height, int quality, Context context) {
		Bitmap bitmap = decodeFile(source);
		return bitmap != null && saveScaledBitmap(bitmap, target, width, height, quality);
	}

	/** Scales the image by rate (0.5 halves each side) and saves it at the quality. */
	public static boolean scaleImageByRate(String source, String target, float rate, int quality) {
		Bitmap bitmap = decodeFile(source);
		if (bitmap == null || rate <= 0) {
			return false;
		}
		Bitmap scaled = scaleBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * rate)), Math.max(1, (int) (bitmap.getHeight() * rate)), true);
		return saveBitmap(scaled, quality, target);
	}

	/**
	 * Saves the image so that its file is at most size kilobytes, lowering the JPEG quality and
	 * then the dimensions step by step.
	 */
	public static boolean scaleImageBySize(String source, String target, int size) {
		Bitmap bitmap = decodeFile(source);
		if (bitmap == null) {
			return false;
		}
		int quality = 90;
		while (true) {
			if (!saveBitmap(bitmap, quality, target)) {
				return false;
			}
			if (new File(target).length() <= size * 1024L || (bitmap.getWidth() <= 16 && quality <= 30)) {
				return true;
			}
			if (quality > 30) {
				quality -= 15;
			} else {
				bitmap = scaleBitmap(bitmap, Math.max(1, bitmap.getWidth() * 3 / 4), Math.max(1, bitmap.getHeight() * 3 / 4), true);
			}
		}
	}
}
