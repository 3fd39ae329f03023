package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.database.Database;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the images that views draw (page files, cached downloads and the built-in drawables) and
 * keeps them in memory until released. It also keeps two tables: the downloaded image files
 * (ImgInfoCacheTab, expired by age) and the welcome images the server hands out (WelcomeImageTab).
 */
public class ImageLoader2 {
	private static final String TAG = "ImageLoader2";
	private static final String CACHE_TABLE = "ImgInfoCacheTab";
	private static final String WELCOME_TABLE = "WelcomeImageTab";
	private static final String RES_PREFIX = "R.drawable.";

	private static ImageLoader2 instance = null;

	private Database database;
	private final HashMap<String, Drawable> images = new HashMap<String, Drawable>();
	private final ArrayList<WelcomeImage> welcomeImages = new ArrayList<WelcomeImage>();

	private ImageLoader2(Database database) {
		this.database = database;
	}

	/**
	 * The shared loader; the first call of either getInstance makes it. Made without a database
	 * (the start makes it before the settings are read), it gets the main database when
	 * DataBaseManager sets its tables up.
	 */
	public static synchronized ImageLoader2 getInstance() {
		if (instance == null) {
			instance = new ImageLoader2(null);
		}
		return instance;
	}

	public static synchronized ImageLoader2 getInstance(Database database) {
		if (instance == null) {
			instance = new ImageLoader2(database);
		} else if (instance.database == null) {
			instance.database = database;
		}
		return instance;
	}

	/** Same as {@link #getInstance()}. */
	public static ImageLoader2 a() {
		return getInstance();
	}

	// ---- loading

	/**
	 * Loads the image at a path: "R.drawable.name" for a built-in drawable, an http(s) url from its
	 * downloaded copy in the image cache (null until downloaded), else a file path, taken relative
	 * to base when base is a directory string. Base may also be a Context or a page. Loaded images
	 * stay in memory until {@link #release()}.
	 */
	public Drawable loadImage(String path, Object base) {
		if (path == null || path.length() == 0) {
			return null;
		}
		String key = path;
		if (!path.startsWith(RES_PREFIX) && base instanceof String && isRelative(path)) {
			key = new File((String) base, path).getPath();
		}
		Drawable cached = images.get(key);
		if (cached != null) {
			return cached;
		}
		Drawable drawable;
		Context context = base instanceof Context ? (Context) base : GaeaManager.getAppContext();
		if (key.startsWith(RES_PREFIX)) {
			drawable = loadResource(context, key);
		} else if (key.startsWith("http://") || key.startsWith("https://")) {
			String name = AppUtil.encodeFileName(FileUtil.getFileName(key));
			drawable = decodeFile(context, ActionEvent.imageCacheDir + name);
		} else {
			String file = key.startsWith("file://") ? key.substring(7) : key;
			if (file.startsWith("file:")) {
				file = file.substring(5);
			}
			drawable = decodeFile(context, file);
		}
		if (drawable != null) {
			images.put(key, drawable);
		}
		return drawable;
	}

	/** Loads the built-in image of the given kind. */
	public Drawable loadImage(ImageKind kind, Object base) {
		if (kind == null) {
			return null;
		}
		return loadImage(RES_PREFIX + kind.resName, base);
	}

	/** Same as {@link #loadImage(String, Object)}. */
	public Drawable loadDrawable(String path, Object base) {
		return loadImage(path, base);
	}

	/** Same as {@link #loadImage(ImageKind, Object)}. */
	public Drawable loadDrawable(ImageKind kind, Object base) {
		return loadImage(kind, base);
	}

	/** Same as {@link #loadImage(String, Object)}. */
	public Drawable getImage(String path, Object base) {
		return loadImage(path, base);
	}

	/** Same as {@link #loadImage(String, Object)}. */
	public Drawable load(String path, Object base) {
		return loadImage(path, base);
	}

	/** Same as {@link #loadImage(ImageKind, Object)}. */
	public Drawable load(ImageKind kind, Object base) {
		return loadImage(kind, base);
	}

	/** Same as {@link #loadImage(String, Object)}. */
	public Drawable getDrawable(String path, Object base) {
		return loadImage(path, base);
	}

	/** Same as {@link #loadImage(String, Object)}. */
	public Drawable loadFile(String path, Object base) {
		return loadImage(path, base);
	}

	/** Same as {@link #loadImage(ImageKind, Object)}. */
	public Drawable loadSystemImage(ImageKind kind, Object base) {
		return loadImage(kind, base);
	}

	/** Same as {@link #loadImage(ImageKind, Object)}. */
	public Drawable getSystemImage(ImageKind kind, Object base) {
		return loadImage(kind, base);
	}

	/**
	 * Loads an image as {@link #loadImage(String, Object)} and, when scale is set, gives it as a
	 * bitmap of the given size.
	 */
	public Drawable loadScaledDrawable(String path, Object base, boolean scale, int width, int height) {
		Drawable drawable = loadImage(path, base);
		if (!scale || !(drawable instanceof BitmapDrawable) || width <= 0 || height <= 0) {
			return drawable;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		Context context = base instanceof Context ? (Context) base : GaeaManager.getAppContext();
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		return context != null ? new BitmapDrawable(context.getResources(), scaled) : new BitmapDrawable(scaled);
	}

	/** Drops every image held in memory. */
	public void release() {
		images.clear();
	}

	private static boolean isRelative(String path) {
		return !path.startsWith("/") && path.indexOf(':') < 0;
	}

	private static Drawable loadResource(Context context, String name) {
		if (context == null) {
			return null;
		}
		int id = AppUtil.getResourceId(context, name);
		if (id == 0) {
			return null;
		}
		try {
			return context.getResources().getDrawable(id);
		} catch (Exception e) {
			Log.e(TAG, "loadResource(): " + name + " " + e.getMessage());
			return null;
		}
	}

	private static Drawable decodeFile(Context context, String file) {
		if (!new File(file).isFile()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file);
		if (bitmap == null) {
			return null;
		}
		return context != null ? new BitmapDrawable(context.getResources(), bitmap) : new BitmapDrawable(bitmap);
	}

	// ---- downloaded image files

	/** Records a downloaded image file under its cache name, stamped with the current time. */
	public void addCacheEntry(String name, String localPath) {
		if (database == null) {
			return;
		}
		database.execute("delete from " + CACHE_TABLE + " where url = ?", new Object[] { name });
		database.execute("insert into " + CACHE_TABLE + " (url, filename, updatetime) values (?, ?, ?)",
				new Object[] { name, localPath, String.valueOf(AppUtil.currentSeconds()) });
	}

	/** Same as {@link #addCacheEntry(String, String)}. */
	public void addToCache(String name, String localPath) {
		addCacheEntry(name, localPath);
	}

	/** Same as {@link #addCacheEntry(String, String)}. */
	public void saveToCache(String name, String localPath) {
		addCacheEntry(name, localPath);
	}

	/** Same as {@link #addCacheEntry(String, String)}. */
	public void addCacheFile(String name, String localPath) {
		addCacheEntry(name, localPath);
	}

	/**
	 * Deletes the cached image files (and their rows) older than the given number of days; "0" or
	 * less clears them all, a value that is not a number keeps them.
	 */
	public void b(String days) {
		if (database == null) {
			return;
		}
		int day = AppUtil.parseInt(days, -1);
		if (day < 0) {
			return;
		}
		String threshold = String.valueOf(AppUtil.currentSeconds() - day * 24 * 3600);
		ArrayList<String[]> rows = database.query("select url, filename from " + CACHE_TABLE
				+ " where updatetime < ?", new String[] { threshold });
		// The first row of a query result holds the column names.
		for (int i = 1; rows != null && i < rows.size(); i++) {
			String[] row = rows.get(i);
			if (row.length > 1 && row[1] != null) {
				File file = new File(row[1]);
				if (file.exists() && !file.delete()) {
					Log.e(TAG, "b(): can not delete " + row[1]);
				}
			}
			database.execute("delete from " + CACHE_TABLE + " where url = ?", new Object[] { row[0] });
		}
		images.clear();
	}

	/**
	 * Deletes the files in the image cache directory that no row records and that are older than the
	 * given number of days.
	 */
	public void c(String days) {
		int day = AppUtil.parseInt(days, -1);
		File dir = new File(ActionEvent.imageCacheDir);
		File[] files = dir.listFiles();
		if (day < 0 || files == null || database == null) {
			return;
		}
		long threshold = System.currentTimeMillis() - day * 24L * 3600L * 1000L;
		ArrayList<String[]> rows = database.query("select filename from " + CACHE_TABLE, new String[0]);
		ArrayList<String> kept = new ArrayList<String>();
		for (int i = 1; rows != null && i < rows.size(); i++) {
			kept.add(new File(rows.get(i)[0]).getPath());
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isFile() && file.lastModified() < threshold && !kept.contains(file.getPath())
					&& !file.delete()) {
				Log.e(TAG, "c(): can not delete " + file.getPath());
			}
		}
	}

	// ---- welcome images

	/** Creates the two tables when they are missing. */
	public void initTables(Context context) {
		if (database == null) {
			return;
		}
		database.execute("create table if not exists " + CACHE_TABLE
				+ " (uid INTEGER primary key autoincrement, url nvarchar(256), filename nvarchar(256),"
				+ " updatetime nvarchar(30))", new Object[0]);
		database.execute("create table if not exists " + WELCOME_TABLE
				+ " (id nvarchar(64) primary key, starttime nvarchar(30), endtime nvarchar(30),"
				+ " duration nvarchar(30), msg nvarchar(256), url nvarchar(256), localpath nvarchar(256))",
				new Object[0]);
	}

	/** Reads the welcome images from their table into memory. */
	public void loadData() {
		welcomeImages.clear();
		if (database == null) {
			return;
		}
		ArrayList<String[]> rows = database.query("select id, starttime, endtime, duration, msg, url, localpath from "
				+ WELCOME_TABLE, new String[0]);
		for (int i = 1; rows != null && i < rows.size(); i++) {
			String[] row = rows.get(i);
			if (row.length < 7) {
				continue;
			}
			WelcomeImage image = new WelcomeImage();
			image.id = row[0];
			image.startTime = row[1];
			image.endTime = row[2];
			image.duration = row[3];
			image.msg = row[4];
			image.url = row[5];
			image.localPath = row[6];
			welcomeImages.add(image);
		}
	}

	/** A copy of the list of welcome images. */
	public ArrayList getAll() {
		return new ArrayList<WelcomeImage>(welcomeImages);
	}

	/** The welcome image of the given id, or null. */
	public WelcomeImage getById(String id) {
		for (int i = 0; i < welcomeImages.size(); i++) {
			WelcomeImage image = welcomeImages.get(i);
			if (image.id != null && image.id.equals(id)) {
				return image;
			}
		}
		return null;
	}

	/** Stores a new welcome image. */
	public void add(WelcomeImage image) {
		welcomeImages.add(image);
		if (database != null) {
			database.execute("insert or replace into " + WELCOME_TABLE
					+ " (id, starttime, endtime, duration, msg, url, localpath) values (?, ?, ?, ?, ?, ?, ?)",
					new Object[] { image.id, image.startTime, image.endTime, image.duration, image.msg,
							image.url, image.localPath });
		}
	}

	/** Writes back a changed welcome image. */
	public void update(WelcomeImage image) {
		WelcomeImage old = getById(image.id);
		if (old != null && old != image) {
			welcomeImages.set(welcomeImages.indexOf(old), image);
		}
		if (database != null) {
			database.execute("update " + WELCOME_TABLE
					+ " set starttime = ?, endtime = ?, duration = ?, msg = ?, url = ?, localpath = ? where id = ?",
					new Object[] { image.startTime, image.endTime, image.duration, image.msg, image.url,
							image.localPath, image.id });
		}
	}

	/** Deletes the welcome image of the given id. */
	public void remove(String id) {
		WelcomeImage image = getById(id);
		if (image != null) {
			welcomeImages.remove(image);
		}
		if (database != null) {
			database.execute("delete from " + WELCOME_TABLE + " where id = ?", new Object[] { id });
		}
	}
}
