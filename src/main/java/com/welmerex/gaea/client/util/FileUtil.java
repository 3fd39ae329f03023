package com.welmerex.gaea.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.welmerex.gaea.client.config.AppConfig2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads and writes files of the data root, absolute paths and bundled assets ("assets:/..."), and
 * unpacks app packages. Texts are UTF-8.
 */
public class FileUtil {
	private static final String ASSETS = "assets:";

	public static Context getContext() {
		return AppConfig2.context;
	}

	/**
	 * The file path a client path stands for: absolute paths that exist or lie under the data root
	 * or the app's private directory stay as they are; other paths are taken under the data root.
	 */
	public static String getFullPath(String path) {
		String p = path.replace('\\', '/');
		String root = AppUtil.getRootDir();
		if (p.startsWith(root) || p.startsWith("/data/data/") || new File(p).exists()) {
			return p;
		}
		if (p.startsWith("/") && new File(p).getParentFile() != null && new File(p).getParentFile().exists()
				&& !new File(root + p.substring(1)).getParentFile().exists()) {
			return p;
		}
		return root + (p.startsWith("/") ? p.substring(1) : p);
	}

	private static String assetName(String path) {
		String name = path.substring(ASSETS.length());
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		return name;
	}

	/** A stream on the file or asset, or null when it cannot be opened. */
	public static InputStream openStream(String path, Context context) {
		if (path == null) {
			return null;
		}
		try {
			if (path.startsWith(ASSETS)) {
				Context c = context != null ? context : getContext();
				return c.getAssets().open(assetName(path));
			}
			File file = new File(getFullPath(path));
			return file.isFile() ? new FileInputStream(file) : null;
		} catch (IOException e) {
			return null;
		}
	}

	public static InputStream openInputStream(String path, Context context) {
		return openStream(path, context);
	}

	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** The whole file or asset as text, or null when it cannot be read. */
	public static String readFile(String path, Context context) {
		InputStream in = openStream(path, context);
		if (in == null) {
			return null;
		}
		try {
			return new String(readBytes(in), "UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/** The whole file or asset as bytes, or null when it cannot be read. */
	public static byte[] readData(String path, Context context) {
		InputStream in = openStream(path, context);
		if (in == null) {
			return null;
		}
		try {
			return readBytes(in);
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	public static String readText(String path, Context context) {
		return readFile(path, context);
	}

	/** Text of a bundled asset, the path given without the "assets:/" prefix. */
	public static String readAssetText(String path, Context context) {
		return readFile(ASSETS + "/" + path, context);
	}

	/** Appends the file's text to out; false when it cannot be read. */
	public static boolean readFile(String path, StringBuffer out) {
		String text = readFile(path, (Context) null);
		if (text == null) {
			return false;
		}
		out.append(text);
		return true;
	}

	public static boolean readInto(String path, StringBuffer out) {
		return readFile(path, out);
	}

	public static boolean writeFile(String path, byte[] data) {
		OutputStream out = null;
		try {
			File file = new File(getFullPath(path));
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(out);
		}
	}

	/** Writes text as UTF-8, creating parent directories; false on failure. */
	public static boolean writeFile(String path, String text) {
		try {
			return writeFile(path, (text == null ? "" : text).getBytes("UTF-8"));
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean writeText(String path, String text) {
		return writeFile(path, text);
	}

	/** Creates the file and its parent directories when missing; null when that fails. */
	public static File createFile(String path) {
		File file = new File(getFullPath(path));
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			return file;
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean copyFile(File source, File target) {
		InputStream in = null;
		OutputStream out = null;
		try {
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	public static boolean copyFile(String source, String target) {
		return copyFile(new File(getFullPath(source)), new File(getFullPath(target)));
	}

	/** Copies a file, a directory tree or an asset to target. */
	public static boolean copyFileWithContext(String source, String target, Context context) {
		if (source.startsWith(ASSETS)) {
			InputStream in = openStream(source, context);
			if (in == null) {
				return false;
			}
			try {
				return writeFile(target, readBytes(in));
			} catch (IOException e) {
				return false;
			} finally {
				close(in);
			}
		}
		File src = new File(getFullPath(source));
		if (src.isDirectory()) {
			File[] files = src.listFiles();
			boolean ok = true;
			for (int i = 0; files != null && i < files.length; i++) {
				ok &= copyFileWithContext(files[i].getAbsolutePath(), getFullPath(target) + "/" + files[i].getName(), context);
			}
			return ok;
		}
		return copyFile(src, new File(getFullPath(target)));
	}

	/**
	 * Unpacks the zip package at zipPath (a file or asset) into the directory dest. Returns 0 on
	 * success and -1 when the package cannot be read or an entry would leave dest.
	 */
	public static int copyFiles(String zipPath, String dest) {
		InputStream in = openStream(zipPath, getContext());
		if (in == null) {
			return -1;
		}
		try {
			return unzip(in, getFullPath(dest), null);
		} finally {
			close(in);
		}
	}

	/** Unpacks a zip asset into dest; entry names and sizes go into versions when given. */
	public static int unzipAsset(String assetPath, String dest, HashMap<String, String> versions) {
		InputStream in = openStream(assetPath, getContext());
		if (in == null) {
			return -1;
		}
		try {
			return unzip(in, getFullPath(dest), versions);
		} finally {
			close(in);
		}
	}

	private static int unzip(InputStream in, String dest, HashMap<String, String> versions) {
		ZipInputStream zip = new ZipInputStream(in);
		try {
			File root = new File(dest);
			root.mkdirs();
			String rootPath = root.getCanonicalPath() + File.separator;
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = zip.getNextEntry()) != null) {
				File out = new File(root, entry.getName());
				if (!out.getCanonicalPath().startsWith(rootPath)) {
					return -1;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				if (out.getParentFile() != null) {
					out.getParentFile().mkdirs();
				}
				OutputStream os = new FileOutputStream(out);
				try {
					int n;
					while ((n = zip.read(buffer)) > 0) {
						os.write(buffer, 0, n);
					}
				} finally {
					close(os);
				}
				if (versions != null) {
					versions.put(entry.getName(), String.valueOf(entry.getTime()));
				}
			}
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public static boolean deleteFile(File file) {
		return file != null && file.exists() && file.delete();
	}

	public static boolean deleteFile(String path) {
		return deleteFile(new File(getFullPath(path)));
	}

	/** Deletes a file or a whole directory tree. */
	public static boolean deleteRecursive(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteRecursive(children[i]);
		}
		return file.delete();
	}

	public static boolean deleteDir(File dir) {
		return deleteRecursive(dir);
	}

	public static boolean deleteDirectory(File dir) {
		return deleteRecursive(dir);
	}

	public static boolean deleteFiles(String path) {
		return deleteRecursive(new File(getFullPath(path)));
	}

	/** Adds every file under path (recursively) to out. */
	public static void listFiles(String path, ArrayList<File> out) {
		File[] files = new File(getFullPath(path)).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				listFiles(files[i].getAbsolutePath(), out);
			} else {
				out.add(files[i]);
			}
		}
	}

	/** The directory itself, or the directory holding the file; null when neither exists. */
	public static File resolveDirectory(File file) {
		File f = file;
		while (f != null && !f.isDirectory()) {
			f = f.getParentFile();
		}
		return f;
	}

	/** Whether path lies inside the directory dir. */
	public static boolean isInDirectory(String path, String dir) {
		if (path == null || dir == null || dir.length() == 0) {
			return false;
		}
		String d = dir.endsWith("/") ? dir : dir + "/";
		return path.replace('\\', '/').startsWith(d);
	}

	/** Whether the image cache dir holds the downloaded copy of url (named by AppUtil.encodeFileName). */
	public static boolean isFileCached(String url, String dir) {
		return new File(dir, AppUtil.encodeFileName(getFileName(url))).isFile();
	}

	public static boolean isCached(String url, String dir) {
		return isFileCached(url, dir);
	}

	/** The file name inside the directory dir. */
	public static File getFile(String dir, String name) {
		return new File(getFullPath(dir), name);
	}

	/** The file path of a client path (sys:, data-root relative or absolute). */
	public static String getFilePath(String path) {
		return getFullPath(AppUtil.resolvePath(path));
	}

	public static String resolveIconPath(String path) {
		return getFilePath(path);
	}

	public static String getFileName(String path) {
		return AppUtil.getFileName(path);
	}

	/** A name usable as a file name for the given path or URL. */
	public static String toFileName(String path) {
		return path.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	public static String getLocalPath(String path, Context context) {
		return getFullPath(AppUtil.resolvePath(path));
	}

	public static String getSystemFilePath(String path, Context context) {
		return getLocalPath(path, context);
	}

	public static String toLocalUrl(String path, Context context) {
		return "file://" + getLocalPath(path, context);
	}

	public static Bitmap loadBitmap(String path, Context context) {
		InputStream in = openStream(path.startsWith(ASSETS) ? path : AppUtil.resolvePath(path), context);
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			close(in);
		}
	}

	public static Bitmap decodeBitmap(String path) {
		return loadBitmap(path, null);
	}

	public static Bitmap decodeBitmap(String path, Context context) {
		return loadBitmap(path, context);
	}

	public static Drawable loadDrawable(String path, Context context) {
		Bitmap bitmap = loadBitmap(path, context);
		Context c = context != null ? context : getContext();
		return bitmap == null ? null : new BitmapDrawable(c.getResources(), bitmap);
	}

	/** The gzip-compressed data unpacked; the data itself when it is not gzip. */
	public static byte[] gunzip(byte[] data) {
		try {
			GZIPInputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(data));
			try {
				return readBytes(in);
			} finally {
				close(in);
			}
		} catch (IOException e) {
			return data;
		}
	}

	/** A Base64 key text (PEM armour and line breaks removed) as bytes. */
	public static byte[] decodeKey(String key) {
		String body = key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		return Base64.decode(body, Base64.DEFAULT);
	}

	/** Reads the template file and replaces each "${name}" by the value of name in rules. */
	public static String renderTemplate(String path, HashMap rules, Context context) {
		String text = readFile(path, context);
		if (text == null) {
			return "";
		}
		Iterator it = rules.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			text = text.replace("${" + entry.getKey() + "}", String.valueOf(entry.getValue()));
		}
		return text;
	}

	static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
