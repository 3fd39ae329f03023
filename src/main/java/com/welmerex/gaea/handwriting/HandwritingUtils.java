package com.welmerex.gaea.handwriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a signature canvas to a picture file and reads such files back.
 */
public class HandwritingUtils {

	/**
	 * Saves the canvas as a PNG at its own size; false when writing failed.
	 */
	public static boolean saveImage(HandSignWritingLayout layout, String path) {
		Bitmap bitmap = layout.toBitmap();
		try {
			return write(bitmap, path, Bitmap.CompressFormat.PNG, 100);
		} finally {
			bitmap.recycle();
		}
	}

	/**
	 * Saves the canvas scaled to width x height (its own size where one is 0 or less), as PNG for
	 * a .png path and JPEG at quality otherwise; false when writing failed.
	 */
	public static boolean saveImageScaled(HandSignWritingLayout layout, String path, int width,
			int height, int quality, Context context) {
		Bitmap bitmap = layout.toBitmap();
		Bitmap scaled = bitmap;
		if (width > 0 && height > 0
				&& (width != bitmap.getWidth() || height != bitmap.getHeight())) {
			scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		try {
			Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			return write(scaled, path, format, quality);
		} finally {
			if (scaled != bitmap) {
				scaled.recycle();
			}
			bitmap.recycle();
		}
	}

	private static boolean write(Bitmap bitmap, String path, Bitmap.CompressFormat format,
			int quality) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(format, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The picture in file, or null when it is missing or unreadable.
	 */
	public static Bitmap loadBitmap(File file) {
		if (file == null || !file.exists() || file.length() <= 0) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
