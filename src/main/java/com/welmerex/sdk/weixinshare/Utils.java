/*
 * Helpers for ExmobiSdkWeixin: path and bitmap lookups are delegated by reflection to static
 * methods of an engine class loaded by name, falling back to null or an empty string on any
 * failure, and bitmaps are compressed into byte arrays for message thumbnails.
 */
package com.welmerex.sdk.weixinshare;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

public class Utils {
	
	/**
	 * 返回图片
	 * 
	 * @param imagePath
	 */
	public static Bitmap getBitmap(String imagePath) {

		// Returns null if the engine class or method can't be found, the call throws, or the
		// result isn't a Bitmap.
		try {
			String packageName = "com.welmerex.gaea.export.weixin.ExmobiSdkWeixinEngine";
			Class<?> localClass = Class.forName(packageName);
			Method method_login = localClass.getMethod("getBitmap",
					new Class[] { String.class });
			method_login.setAccessible(true);

			Object obj = method_login.invoke(localClass,
					new Object[] { imagePath });
			if (obj != null && obj instanceof Bitmap) {
				return (Bitmap) obj;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 返回文件的路径
	 */

	public static String getFilePath(String filename) {

		try {
			String packageName = "com.welmerex.gaea.export.weixin.ExmobiSdkWeixinEngine";
			Class<?> localClass = Class.forName(packageName);
			Method method_login = localClass.getMethod("getFilePath",
					new Class[] { String.class }

			);
			method_login.setAccessible(true);

			Object obj = method_login
					.invoke(localClass, new Object[] { filename });
			// Falls back to an empty string, not null, so the callers' length checks treat a
			// failure as no path.
			if (obj != null && obj instanceof String) {
				return (String) obj;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 将图片压缩为字节数组，jpg/jpeg 文件用 JPEG，其余用 PNG
	 * @param needRecycle 是否需要回收
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle, String filePath) {	
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
		String tempEndWith = filePath != null ? filePath.toLowerCase() : null;
		// The extension check ignores case: "photo.JPG" and "a.jpeg" compress as JPEG, while a
		// null path or "b.webp" compresses as PNG.
		if(tempEndWith != null) {
			if(tempEndWith.endsWith(".jpg") || tempEndWith.endsWith(".jpeg")) {
				format = Bitmap.CompressFormat.JPEG;
			}
		}
		
		// Quality 100 matters only for JPEG; PNG is lossless and ignores it.
		bmp.compress(format, 100, output);
		// With needRecycle the caller's bitmap can't be used after this call; its pixels are
		// already in output.
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static Activity getTopActivity() {
		return null;
	}
}
