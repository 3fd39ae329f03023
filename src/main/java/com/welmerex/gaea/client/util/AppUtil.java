package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.welmerex.gaea.client.app.DownloadManager;
import com.welmerex.gaea.client.app.DownloadTask;
import com.welmerex.gaea.client.app.RequestHeaders;
import com.welmerex.gaea.client.app.SrvManager;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.AppListManager;
import com.welmerex.gaea.client.common.ParamMap;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.config.xml.SettingLoader;
import com.welmerex.gaea.client.config.xml.XmlNode;
import com.welmerex.gaea.client.core.event.EventModule;
import com.welmerex.gaea.client.core.event.LifecycleEvent;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.listener.PageStack;
import com.welmerex.gaea.client.html.FrameStyle;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.activity.PageCloseAnimation;
import com.welmerex.gaea.client.html.activity.PageOpenAnimation;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.activity.photoupload.PhotoUploadAbumActivity;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.html.view.ImageHolder;
import com.welmerex.gaea.client.html.view.ImageKind;
import com.welmerex.gaea.client.html.view.ImageLoader2;

import com.welmerex.xpush.EventBroadcastReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by the whole client: data-root paths, resource look-up by name, number and
 * string parsing, screen scaling, the main-thread handler and device state checks.
 */
public class AppUtil {
	/** Handler of the main looper; all four names are the same handler. */
	public static Handler handler = new Handler(Looper.getMainLooper());
	public static Handler mainHandler = handler;
	public static Handler uiHandler = handler;
	public static Handler uihandler = handler;

	private static int idCounter = 0;
	private static int dialogCounter = 0;

	private static Context context() {
		return AppConfig2.context;
	}

	// ---------------------------------------------------------------- handlers

	public static Handler getHandler() {
		return handler;
	}

	public static Handler getMainHandler() {
		return handler;
	}

	public static Handler getUiHandler() {
		return handler;
	}

	// ---------------------------------------------------------------- resources

	/**
	 * Resolves a resource written as "R.type.name" (or "type.name") to its id through
	 * Resources.getIdentifier with the app's package; 0 when there is no such resource.
	 */
	public static int getResourceId(Context context, String name) {
		if (context == null || name == null) {
			return 0;
		}
		String s = name.startsWith("R.") ? name.substring(2) : name;
		int dot = s.indexOf('.');
		if (dot <= 0) {
			return 0;
		}
		return context.getResources().getIdentifier(s.substring(dot + 1), s.substring(0, dot), context.getPackageName());
	}

	public static int getResId(Context context, String name) {
		return getResourceId(context, name);
	}

	/** The text of the string resource "R.string.name", or "" when it does not exist. */
	public static String getStringRes(Context context, String name) {
		int id = getResourceId(context, name);
		return id == 0 ? "" : context.getString(id);
	}

	public static String getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDefaultErrorText() {
		return StringResources.getString("exmobi_res_msg_neterror", context());
	}

	public static String getErrorText() {
		return getDefaultErrorText();
	}

	public static String getNetErrorText() {
		return getDefaultErrorText();
	}

	/** Shows a short toast on the main thread. */
	public static void makeToast(String text, Context context) {
		showToast(text, Toast.LENGTH_SHORT, context);
	}

	/** Shows a toast of the given Toast duration on the main thread. */
	public static void showToast(String text, int duration) {
		showToast(text, duration, context());
	}

	private static void showToast(String text, int duration, Context context) {
		if (context == null) {
			return;
		}
		handler.post(new ToastTask(context, text, duration));
	}

	/** Shows one toast; posted to the main looper. */
	static class ToastTask implements Runnable {
		private final Context context;
		private final String text;
		private final int duration;

		ToastTask(Context context, String text, int duration) {
			this.context = context;
			this.text = text;
			this.duration = duration;
		}

		public void run() {
			Toast.makeText(context, text, duration).show();
		}
	}

	// ---------------------------------------------------------------- paths

	/** The data root, ending with '/'. */
	public static String getRootDir() {
		String root = AppConfig2.getFileRootPath();
		return root.endsWith("/") ? root : root + "/";
	}

	public static String getDataRootPath() {
		return getRootDir();
	}

	public static String getAppRootPath() {
		return getRootDir() + "apps/";
	}

	private static String join(String first, String second) {
		String path = first + "/" + (second == null ? "" : second);
		path = path.replace('\\', '/');
		while (path.indexOf("//") >= 0) {
			path = path.replace("//", "/");
		}
		return path;
	}

	/** root/data/dir/name, e.g. ("sys", "setting.xml") gives root/data/sys/setting.xml. */
	public static String getDataFilePath(String dir, String name) {
		return join(getRootDir() + "data/" + dir, name);
	}

	public static String getFilePath(String dir, String name) {
		return getDataFilePath(dir, name);
	}

	public static String buildPath(String dir, String name) {
		return getDataFilePath(dir, name);
	}

	public static String getSavePath(String dir, String name) {
		return getDataFilePath(dir, name);
	}

	public static String getLocalFilePath(String dir, String name) {
		return join(getRootDir() + dir, name);
	}

	/** A directory under root/data, e.g. "tmp" gives root/data/tmp; "data/x" stays under root. */
	public static String getDataPath(String dir) {
		if (dir.startsWith("data/")) {
			return join(getRootDir(), dir);
		}
		return join(getRootDir() + "data", dir);
	}

	public static String getDirectory(String dir) {
		return getDataPath(dir);
	}

	public static String getDirPath(String dir) {
		return getDataPath(dir);
	}

	public static String getAppDataPath(String dir) {
		return getDataPath(dir);
	}

	/** root/apps/appId/name. */
	public static String getAppFilePath(String appId, String name) {
		return join(getRootDir() + "apps/" + appId, name);
	}

	public static String getAppPath(String appId, String name) {
		return getAppFilePath(appId, name);
	}

	public static String getUpgradePath(String appId, String name) {
		return getAppFilePath(appId, name);
	}

	public static String getResourcePath(String dir, String name) {
		return join(getRootDir() + "res/" + dir, name);
	}

	/**
	 * Turns a client path into a file path: "sys:" is the data root, "file://" is dropped, and a
	 * path that is not already absolute is taken under the data root.
	 */
	public static String resolvePath(String path) {
		if (path == null) {
			return getRootDir();
		}
		String p = path.replace('\\', '/');
		if (p.startsWith("file://")) {
			p = p.substring(7);
		}
		if (p.startsWith("sys:")) {
			return join(getRootDir(), p.substring(4));
		}
		if (p.startsWith(getRootDir()) || p.startsWith("assets:") || new File(p).exists()) {
			return p;
		}
		return join(getRootDir(), p);
	}

	public static String resolvePath(String dir, String name) {
		return join(resolvePath(dir), name);
	}

	public static String resolveSysPath(String path) {
		return resolvePath(path);
	}

	public static String resolveSystemPath(String path) {
		return resolvePath(path);
	}

	public static String concat(String first, String second, String third) {
		return join(join(first, second), third);
	}

	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		String p = path.replace('\\', '/');
		int query = p.indexOf('?');
		if (query >= 0) {
			p = p.substring(0, query);
		}
		return p.substring(p.lastIndexOf('/') + 1);
	}

	public static String getFileNameFromUrl(String url) {
		return getFileName(url);
	}

	public static String getParentPath(String path) {
		String p = path.replace('\\', '/');
		if (p.endsWith("/") && p.length() > 1) {
			p = p.substring(0, p.length() - 1);
		}
		int slash = p.lastIndexOf('/');
		return slash <= 0 ? "/" : p.substring(0, slash);
	}

	/** The extension after the last dot, lower-cased, or "" when there is none. */
	public static String getFileExtension(String name) {
		String fileName = getFileName(name);
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ENGLISH);
	}

	public static String getFileType(String path) {
		return getFileExtension(path);
	}

	public static String getMimeType(String path) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(path));
		return type == null ? "*/*" : type;
	}

	/** Replaces the characters a file name may not hold with '_'. */
	public static String cleanFileName(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	public static String createFileName(String dir, String suffix) {
		return join(dir, getTimeStamp() + suffix);
	}

	public static String toCacheFileName(String name) {
		String ext = getFileExtension(name);
		return md5(name) + (ext.length() > 0 ? "." + ext : "");
	}

	public static String toCacheName(String name) {
		return toCacheFileName(name);
	}

	public static boolean deleteFile(String dir, String name) {
		return new File(getDataFilePath(dir, name)).delete();
	}

	public static void copyFile(String source, String target) {
		FileUtil.copyFile(source, target);
	}

	public static boolean isLocalUrl(String url) {
		return url != null && !url.startsWith("http://") && !url.startsWith("https://");
	}

	// ---------------------------------------------------------------- parsing

	public static int parseInt(String s, int def) {
		if (s == null) {
			return def;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static int parseInt(String s) {
		return parseInt(s, 0);
	}

	public static int parseIntOr(String s, int def) {
		return parseInt(s, def);
	}

	public static int toInt(String s, int def) {
		return parseInt(s, def);
	}

	/** Numbers pass through, strings are parsed; anything else gives def. */
	public static int toInt(Object value, int def) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			return (int) parseDouble((String) value, def);
		}
		return def;
	}

	public static int parsePort(String s, int def) {
		int port = parseInt(s, def);
		return port > 0 && port < 65536 ? port : def;
	}

	public static long parseLong(String s, long def) {
		if (s == null) {
			return def;
		}
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static double parseDouble(String s, double def) {
		if (s == null) {
			return def;
		}
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static double parseNumber(String s, int def) {
		return parseDouble(s, def);
	}

	public static float parseFloat(String s, float def) {
		return (float) parseDouble(s, def);
	}

	public static boolean parseBoolean(String s, boolean def) {
		if (s == null) {
			return def;
		}
		String v = s.trim();
		if (v.equalsIgnoreCase("true") || v.equals("1")) {
			return true;
		}
		if (v.equalsIgnoreCase("false") || v.equals("0")) {
			return false;
		}
		return def;
	}

	public static short parseShort(String s) {
		return (short) parseInt(s, 0);
	}

	/**
	 * The whole number an attribute holds (such as an input's maxlength), or the one in fallback
	 * when it holds none; 0 when neither does.
	 */
	public static int parseLength(String s, String fallback) {
		return parseInt(s, parseInt(fallback, 0));
	}

	/** A length in "em" (times base), "px" or a plain number. */
	public static double parseLength(String s, int base) {
		if (s == null) {
			return 0;
		}
		String v = s.trim().toLowerCase(Locale.ENGLISH);
		if (v.endsWith("em")) {
			return parseDouble(v.substring(0, v.length() - 2), 0) * base;
		}
		if (v.endsWith("px")) {
			v = v.substring(0, v.length() - 2);
		}
		return parseDouble(v, 0);
	}

	public static double parseEm(String s, int base) {
		return parseLength(s, base);
	}

	/** host and port of "scheme://host:port/...", the port defaulting by scheme; null if unparsable. */
	public static HostPort parseHostPort(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		try {
			Uri uri = Uri.parse(url);
			if (uri.getHost() == null) {
				return null;
			}
			int port = uri.getPort();
			if (port < 0) {
				port = "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
			}
			return new HostPort(uri.getHost(), port);
		} catch (Exception e) {
			return null;
		}
	}

	/** Splits on sep, keeping empty parts; null gives an empty list. */
	public static ArrayList<String> split(String s, char sep) {
		ArrayList<String> list = new ArrayList<String>();
		if (s == null) {
			return list;
		}
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == sep) {
				list.add(s.substring(start, i));
				start = i + 1;
			}
		}
		list.add(s.substring(start));
		return list;
	}

	public static ArrayList<String> splitToList(String s, char sep) {
		return split(s, sep);
	}

	public static void splitToList(String s, char sep, ArrayList<String> out) {
		out.addAll(split(s, sep));
	}

	public static int countLines(String text) {
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				count++;
			}
		}
		return count;
	}

	public static String escapeXml(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '&':
					sb.append("&amp;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\'':
					sb.append("&apos;");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String unescapeXml(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	public static String encodeUrl(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	public static String urlEncode(String s) {
		return encodeUrl(s);
	}

	public static String decodeParam(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public static byte[] decodeBase64(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}

	/** Lower-case hex MD5 of the UTF-8 bytes (32 characters). */
	public static String md5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest((s == null ? "" : s).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				sb.append(String.format("%02x", bytes[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String hashString(String s) {
		return md5(s);
	}

	public static String digest(String s) {
		return md5(s);
	}

	public static String padTwoDigits(int value) {
		return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
	}

	/** Formats now with a printf pattern taking year, month, day, hour, minute, second. */
	public static String formatNow(String pattern) {
		Calendar c = Calendar.getInstance();
		return String.format(pattern, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}

	public static String formatTimeStamp(String pattern) {
		return formatNow(pattern);
	}

	/** Now as yyyyMMddHHmmssSSS, used to name new files. */
	public static String getTimeStamp() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH).format(new Date());
	}

	public static int currentSeconds() {
		return (int) (System.currentTimeMillis() / 1000L);
	}

	public static String currentTimeString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
	}

	/** The given time, or now when it is 0, as yyyy-MM-dd HH:mm:ss. */
	public static String getTimeString(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(millis == 0L ? System.currentTimeMillis() : millis));
	}

	/** Whether two times in milliseconds lie at most the given number of minutes apart. */
	public static boolean isWithin(long time, long now, int minutes) {
		return Math.abs(now - time) <= minutes * 60000L;
	}

	public static String formatFileSize(long bytes) {
		if (bytes < 1024L) {
			return bytes + "B";
		}
		if (bytes < 1048576L) {
			return String.format(Locale.ENGLISH, "%.1fKB", bytes / 1024.0);
		}
		if (bytes < 1073741824L) {
			return String.format(Locale.ENGLISH, "%.1fMB", bytes / 1048576.0);
		}
		return String.format(Locale.ENGLISH, "%.1fGB", bytes / 1073741824.0);
	}

	public static String formatSize(long bytes) {
		return formatFileSize(bytes);
	}

	/** A new id, unique in this process, for a request or a page. */
	public static synchronized int nextId() {
		return ++idCounter;
	}

	public static int nextRequestId() {
		return nextId();
	}

	/** A new id as text, as page open requests carry it. */
	public static String createId() {
		return String.valueOf(nextId());
	}

	public static synchronized int nextDialogId() {
		return ++dialogCounter;
	}

	// ---------------------------------------------------------------- screen and scaling

	public static int getScreenWidth() {
		return AppConfig2.getInstance().screenWidth;
	}

	public static int screenWidth() {
		return getScreenWidth();
	}

	public static int getScreenHeight() {
		return AppConfig2.getInstance().screenHeight;
	}

	/** Density-independent pixels to pixels, rounded. */
	public static int dipToPx(int dp) {
		return (int) (dp * AppConfig2.getInstance().density + 0.5F);
	}

	public static int dip(int dp) {
		return dipToPx(dp);
	}

	public static int dp(int dp) {
		return dipToPx(dp);
	}

	public static int dpToPx(int dp) {
		return dipToPx(dp);
	}

	public static int dip2px(int dp) {
		return dipToPx(dp);
	}

	public static int dpToPxRound(int dp) {
		return Math.round(dp * AppConfig2.getInstance().density);
	}

	public static int toPixel(int dp) {
		return dipToPx(dp);
	}

	public static int toScaledPixels(int dp) {
		return dipToPx(dp);
	}

	/** A length designed for a 240-pixel-wide screen, scaled to this one. */
	public static int scaleX(int value) {
		return (int) (value * AppConfig2.getInstance().scaleX);
	}

	/** A length designed for a 320-pixel-high screen, scaled by scaleY. */
	public static int scaleY(int value) {
		return (int) (value * AppConfig2.getInstance().scaleY);
	}

	public static int scale(int value) {
		return dipToPx(value);
	}

	public static int scaleSize(int value) {
		return dipToPx(value);
	}

	public static int scaleValue(int value) {
		return dipToPx(value);
	}

	public static int scaleInt(int value) {
		return dipToPx(value);
	}

	public static int scaleBorder(int value) {
		return dipToPx(value);
	}

	public static int scaleLength(int value) {
		return dipToPx(value);
	}

	public static int scaleDistance(int value) {
		return dipToPx(value);
	}

	public static int scaleStep(int value) {
		return dipToPx(value);
	}

	public static int scaleSpacing(int value) {
		return dipToPx(value);
	}

	public static int scaleOffset(int value) {
		return dipToPx(value);
	}

	public static int scalePx(int value) {
		return dipToPx(value);
	}

	public static int scaleTextSize(int value) {
		return dipToPx(value);
	}

	public static int scaleHeight(int value) {
		return dipToPx(value);
	}

	public static int scaleWidth(int value) {
		return dipToPx(value);
	}

	public static int fieldMinHeight(int lines) {
		return lines * dipToPx(36);
	}

	public static int adjustSize(int value) {
		return dipToPx(value);
	}

	/** value designed for a screen base pixels wide, scaled to actual, e.g. (480, 31, 720) = 46. */
	public static int scaleValue(int base, int value, int actual) {
		return base == 0 ? value : value * actual / base;
	}

	public static int scaleHeight(int base, int value, int actual) {
		return scaleValue(base, value, actual);
	}

	public static int scaleWidth(int base, int value, int actual) {
		return scaleValue(base, value, actual);
	}

	/** Half a stroke width, rounded up: how far a stroke reaches outside its path. */
	public static int halfOf(int width) {
		return (width + 1) / 2;
	}

	public static int borderInset(int width) {
		return halfOf(width);
	}

	public static int borderWidth(int width) {
		return halfOf(width);
	}

	public static int getBorderInset(int width) {
		return halfOf(width);
	}

	public static int getStrokeInset(int width) {
		return halfOf(width);
	}

	public static int getStrokeOffset(int width) {
		return halfOf(width);
	}

	public static int getStrokeWidth(int width) {
		return halfOf(width);
	}

	public static int strokeInset(int width) {
		return halfOf(width);
	}

	public static int strokeOffset(int width) {
		return halfOf(width);
	}

	public static int scaleLineWidth(int width) {
		return halfOf(width);
	}

	public static int px(int width) {
		return halfOf(width);
	}

	public static int toPx(int width) {
		return halfOf(width);
	}

	/** The client font size times ratio, in pixels when scaled by the screen density. */
	public static int getFontSize(double ratio, boolean scaled) {
		AppConfig2 config = AppConfig2.getInstance();
		int base = config.fontSize > 0 ? config.fontSize : 20;
		return (int) (ratio * base * (scaled ? config.density : 1.0F) + 0.5);
	}

	public static int defaultFontSize(double ratio, boolean scaled) {
		return getFontSize(ratio, scaled);
	}

	public static int getScaledFontSize(double ratio, boolean scaled) {
		return getFontSize(ratio, scaled);
	}

	public static int getScaledSize(double ratio, boolean scaled) {
		return getFontSize(ratio, scaled);
	}

	public static int scale(double ratio, boolean scaled) {
		return getFontSize(ratio, scaled);
	}

	public static int scaleDp(double ratio, boolean scaled) {
		return getFontSize(ratio, scaled);
	}

	public static int scaleFont(double ratio, boolean scaled) {
		return getFontSize(ratio, scaled);
	}

	public static int scaleFontSize(double ratio, boolean scaled) {
		return getFontSize(ratio, scaled);
	}

	public static int scaleSize(double ratio, boolean scaled) {
		return getFontSize(ratio, scaled);
	}

	public static int scaleValue(double ratio, boolean scaled) {
		return getFontSize(ratio, scaled);
	}

	public static int scaledFontSize(double ratio, boolean scaled) {
		return getFontSize(ratio, scaled);
	}

	public static int getTextSize(double ratio, boolean scaled) {
		return getFontSize(ratio, scaled);
	}

	public static int toScale(double ratio, boolean scaled) {
		return getFontSize(ratio, scaled);
	}

	/** Line height of a text style in pixels. */
	public static int getFontHeight(TextStyle style) {
		return style.getLineHeight(0);
	}

	public static int fontHeight(TextStyle style) {
		return getFontHeight(style);
	}

	public static int textHeight(TextStyle style) {
		return getFontHeight(style);
	}

	public static int getTextHeight(TextStyle style) {
		return getFontHeight(style);
	}

	public static int getLineHeight(TextStyle style) {
		return getFontHeight(style);
	}

	public static int measureText(TextStyle style) {
		return getFontHeight(style);
	}

	/** Width of one CJK character in the style, the widest single character it draws. */
	public static int getCharWidth(TextStyle style) {
		return (int) Math.ceil(style.getPaint().measureText("\u6c49"));
	}

	public static int getDefaultHeight() {
		return dipToPx(40);
	}

	public static int getDefaultRowIndex() {
		return getDefaultHeight();
	}

	public static int getContentHeight() {
		return getScreenHeight() - AppConfig2.getInstance().toolbarHeight;
	}

	public static int getDefaultWidth() {
		return getScreenWidth() - dipToPx(20);
	}

	public static int getDefaultViewWidth() {
		return getDefaultWidth();
	}

	/**
	 * The point where the current touch on the page went down (page coordinates). The keyboard
	 * handlers of the container of type targetType move it with the content they shift, so a drag
	 * under way keeps its distance.
	 */
	public static Point3 getOffsetPoint(HtmlPage2 page, int targetType) {
		return page.downPoint;
	}

	/** The last point the current touch on the page moved to; see getOffsetPoint. */
	public static Point3 getLastOffsetPoint(HtmlPage2 page, int targetType) {
		return page.movePoint;
	}

	/** A rectangle of the given size centred in outer. */
	public static Rect2 centerRect(Rect2 outer, int width, int height) {
		return new Rect2(outer.x + (outer.width - width) / 2, outer.y + (outer.height - height) / 2, width, height);
	}

	/** The largest rectangle of the width:height ratio that fits in bounds, centred. */
	public static Rect2 fitRect(Rect2 bounds, int width, int height) {
		if (width <= 0 || height <= 0) {
			return new Rect2(bounds);
		}
		double ratio = Math.min(bounds.width / (double) width, bounds.height / (double) height);
		return centerRect(bounds, (int) (width * ratio), (int) (height * ratio));
	}

	public static Rect2 scaleRect(Rect2 bounds, int width, int height) {
		return fitRect(bounds, width, height);
	}

	/** Width and height of an image file without decoding its pixels. */
	public static Size readImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return new Size(options.outWidth, options.outHeight);
	}

	public static Size getImageSize(String path) {
		return readImageSize(resolvePath(path));
	}

	public static Bitmap loadBitmap(String path) {
		return BitmapFactory.decodeFile(resolvePath(path));
	}

	/** Writes the bitmap as JPEG (PNG for a .png path); false when it cannot be written. */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			Bitmap.CompressFormat format = path.toLowerCase(Locale.ENGLISH).endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			return bitmap.compress(format, 90, out);
		} catch (Exception e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	// ---------------------------------------------------------------- device and app state

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean hasSimCard(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static boolean isSdcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSdcardReady() {
		return isSdcardAvailable();
	}

	public static boolean isStorageAvailable() {
		return isSdcardAvailable();
	}

	/** Whether the named package has a process in the foreground. */
	public static boolean isAppOnForeground(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(packageName)
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public static boolean isForeground(Context context) {
		return context != null && isAppOnForeground(context, context.getPackageName());
	}

	public static boolean isInBackground(Context context) {
		return !isForeground(context);
	}

	public static boolean isActivityAlive(Activity activity) {
		return activity != null && !activity.isFinishing();
	}

	public static boolean isAvailable(Activity activity) {
		return isActivityAlive(activity);
	}

	public static boolean isRootActivity(Activity activity) {
		return activity != null && activity.isTaskRoot();
	}

	/** Opens a local file with the app the system picks for its MIME type. */
	public static void openFile(String path, Context context) {
		File file = new File(resolvePath(path));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("AppUtil", "openFile(): " + e.getMessage());
		}
	}

	/** Puts an image file into the media store so galleries list it. */
	public static void addToAlbum(String path, Context context) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
		context.sendBroadcast(intent);
	}

	public static void addImageToAlbum(String path, Context context) {
		addToAlbum(path, context);
	}

	/** Parses "a=1&b=2" after the '?' of url into params; returns the part before '?'. */
	public static String parseUrlParams(String url, HashMap params) {
		if (url == null) {
			return "";
		}
		int q = url.indexOf('?');
		String query = q >= 0 ? url.substring(q + 1) : url;
		ArrayList<String> pairs = split(query, '&');
		for (int i = 0; i < pairs.size(); i++) {
			String pair = pairs.get(i);
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), decodeParam(pair.substring(eq + 1)));
			}
		}
		return q >= 0 ? url.substring(0, q) : url;
	}

	// ---------------------------------------------------------------- app descriptions and sizes

	/**
	 * Compares dotted version strings part by part as numbers, e.g. "1.10" is above "1.9";
	 * missing parts count as 0. Positive when a is newer, negative when older, 0 when equal.
	 */
	public static int compareVersion(String a, String b) {
		ArrayList<String> pa = split(a == null ? "" : a.trim(), '.');
		ArrayList<String> pb = split(b == null ? "" : b.trim(), '.');
		int n = Math.max(pa.size(), pb.size());
		for (int i = 0; i < n; i++) {
			int va = i < pa.size() ? parseInt(pa.get(i), 0) : 0;
			int vb = i < pb.size() ? parseInt(pb.get(i), 0) : 0;
			if (va != vb) {
				return va > vb ? 1 : -1;
			}
		}
		return 0;
	}

	/** Height that keeps the width:height ratio of an image of w by h at the given width. */
	public static int heightForWidth(int w, int h, int width) {
		return w <= 0 ? h : width * h / w;
	}

	public static int widthForHeight(int w, int h, int height) {
		return h <= 0 ? w : height * w / h;
	}

	/** A cache file name for a name or URL: its MD5, keeping the extension. */
	public static String hashName(String name) {
		return toCacheFileName(name);
	}

	public static String encodeFileName(String name) {
		return toCacheFileName(name);
	}

	/**
	 * A size attribute: "-1" or empty stays -1, "n%" is that share of base when relative sizes are
	 * allowed, a number is pixels, scaled by density when scaled.
	 */
	public static int parseSize(String value, boolean scaled, boolean allowPercent, int mode, int base) {
		if (value == null || value.trim().length() == 0) {
			return -1;
		}
		String v = value.trim();
		if (v.endsWith("%")) {
			if (!allowPercent || base < 0) {
				return -1;
			}
			return (int) (parseDouble(v.substring(0, v.length() - 1), 0) * base / 100.0);
		}
		if (v.endsWith("px")) {
			v = v.substring(0, v.length() - 2);
		}
		int n = (int) parseDouble(v, -1);
		if (n < 0) {
			return -1;
		}
		return scaled ? dipToPx(n) : n;
	}

	private static String configValue(XmlNode node, String key) {
		XmlNode child = node.getChild(key);
		return child != null ? child.getText() : node.getAttribute(key);
	}

	/**
	 * An app description from its config element (child elements or attributes: appid, name,
	 * version, description, date, size, icon, smallicon, mainicon, homepage, extrainfo).
	 */
	public static AppConfig2 parseAppConfig(XmlNode node, Context context) {
		AppConfig2 app = new AppConfig2();
		if (node == null) {
			return app;
		}
		app.appId = configValue(node, "appid");
		app.name = configValue(node, "name");
		app.appName = app.name;
		app.version = configValue(node, "version");
		app.clientVersion = app.version;
		app.appVersion = app.version;
		app.description = configValue(node, "description");
		app.date = configValue(node, "date");
		app.size = configValue(node, "size");
		app.iconPath = configValue(node, "icon");
		app.smallIconPath = configValue(node, "smallicon");
		app.mainIconPath = configValue(node, "mainicon");
		app.defaultPage = configValue(node, "homepage");
		app.homePage = app.defaultPage;
		// An app is installed in the directory named by its id, so that is its home path; a
		// shortcut to it carries its name.
		app.homePath = app.appId;
		app.pageName = app.name;
		app.managed = "true".equalsIgnoreCase(configValue(node, "managed"));
		app.localOnly = "true".equalsIgnoreCase(configValue(node, "localonly"));
		return app;
	}

	/** The app description in the config.xml at path; null when it cannot be read. */
	public static AppConfig2 loadAppConfig(String path, Context context) {
		XmlNode root = SettingLoader.load(path, context);
		return root == null ? null : parseAppConfig(root, context);
	}

	public static AppConfig2 loadConfig(String path, Context context) {
		return loadAppConfig(path, context);
	}

	/** The description of the app installed in directory appPath (its config.xml). */
	public static AppConfig2 readAppConfig(String appPath, Context context) {
		return loadAppConfig(join(resolvePath(appPath), "config.xml"), context);
	}

	// ---------------------------------------------------------------- view images

	/**
	 * Points a view's image slot at path (resolved against the data root), or at the built-in
	 * image of kind when path is empty, or at nothing when both are missing, and loads the image
	 * into the slot's drawable.
	 */
	public static void loadImage(String path, ImageHolder holder, Object view, ImageKind kind) {
		if (holder == null) {
			return;
		}
		if (path != null && path.trim().length() > 0 && !path.trim().equalsIgnoreCase("none")) {
			String p = path.trim();
			holder.usePath(p.startsWith("http://") || p.startsWith("https://") || p.startsWith("R.") ? p : resolvePath(p));
		} else if (kind != null) {
			holder.useSystem(kind);
		} else {
			holder.useNone();
			return;
		}
		Drawable drawable = ImageLoader2.getInstance().loadImage(holder.getImagePath(), context());
		holder.drawable = drawable;
		holder.image = drawable;
		holder.bitmap = drawable;
		holder.loaded = drawable != null;
		holder.failed = drawable == null;
	}

	public static void parseImage(String path, ImageHolder holder, Object view, ImageKind kind) {
		loadImage(path, holder, view, kind);
	}

	public static void parseImageSource(String path, ImageHolder holder, Object view, ImageKind kind) {
		loadImage(path, holder, view, kind);
	}

	public static void resolveImage(String path, ImageHolder holder, Object view, ImageKind kind) {
		loadImage(path, holder, view, kind);
	}

	public static void loadImageHolder(String path, ImageHolder holder, Object view, ImageKind kind) {
		loadImage(path, holder, view, kind);
	}

	public static void loadImageConfig(String path, ImageHolder holder, Object view, ImageKind kind) {
		loadImage(path, holder, view, kind);
	}

	public static void initImageHolder(String path, ImageHolder holder, Object view, ImageKind kind) {
		loadImage(path, holder, view, kind);
	}

	public static void bindImageHolder(String path, ImageHolder holder, Object view, ImageKind kind) {
		loadImage(path, holder, view, kind);
	}

	// ---------------------------------------------------------------- alerts

	/**
	 * Shows an alert dialog on the main thread with the title, message and one button (its text,
	 * or the system OK when empty). A Runnable callback runs when the button is pressed. The
	 * dialog needs an activity: the context when it is one, else the top activity of the client.
	 */
	public static void showAlert(AlertType type, String title, String message, String button, Object callback, int dialogId,
			Context context) {
		handler.post(new AlertTask(title, message, button, callback, context));
	}

	/** The short form: message first, then title, no callback. */
	public static void showAlert(AlertType type, String message, String title, String button, Context context) {
		showAlert(type, title, message, button, null, 0, context);
	}

	/** Builds and shows one alert dialog; posted to the main looper. */
	static class AlertTask implements Runnable, android.content.DialogInterface.OnClickListener {
		private final String title;
		private final String message;
		private final String button;
		private final Object callback;
		private final Context context;

		AlertTask(String title, String message, String button, Object callback, Context context) {
			this.title = title;
			this.message = message;
			this.button = button;
			this.callback = callback;
			this.context = context;
		}

		public void run() {
			Context c = context instanceof Activity ? context : GaeaManager.getTopActivity();
			if (!(c instanceof Activity) || ((Activity) c).isFinishing()) {
				Log.e("AppUtil", "showAlert(): no activity for \"" + message + "\"");
				return;
			}
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(c);
			builder.setTitle(title).setMessage(message).setCancelable(false);
			String text = button != null && button.length() > 0 ? button : c.getString(android.R.string.ok);
			builder.setPositiveButton(text, this);
			builder.show();
		}

		public void onClick(android.content.DialogInterface dialog, int which) {
			dialog.dismiss();
			if (callback instanceof Runnable) {
				((Runnable) callback).run();
			}
		}
	}

	// ---------------------------------------------------------------- link targets and pages

	/** Link target names and their codes; an unknown name opens like "_blank". */
	private static final String[] TARGETS = {"_self", "_blank", "_parent", "_top", "_popup", "_dialog"};

	/** The code of a link target name ("_self" 0, "_blank" 1, "_parent" 2, "_top" 3, "_popup" 4, "_dialog" 5). */
	public static short parseTarget(String target) {
		String t = target == null ? "" : target.trim().toLowerCase(Locale.ENGLISH);
		for (int i = 0; i < TARGETS.length; i++) {
			if (TARGETS[i].equals(t)) {
				return (short) i;
			}
		}
		return 1;
	}

	public static short getTargetType(String target) {
		return parseTarget(target);
	}

	public static int getTargetIndex(String target) {
		return parseTarget(target);
	}

	/** The target name of a code, "_blank" for codes outside the table. */
	public static String targetToString(short code) {
		return code >= 0 && code < TARGETS.length ? TARGETS[code] : "_blank";
	}

	/** Whether the text names one of the known targets. */
	public static boolean isValidTarget(String target) {
		String t = target == null ? "" : target.trim().toLowerCase(Locale.ENGLISH);
		for (int i = 0; i < TARGETS.length; i++) {
			if (TARGETS[i].equals(t)) {
				return true;
			}
		}
		return false;
	}

	/** The target name in its canonical form (lower case, unknown names as "_blank"). */
	public static String resolveTarget(String target) {
		return targetToString(parseTarget(target));
	}

	public static String getTargetValue(String target) {
		return resolveTarget(target);
	}

	/** The page on top of the current page stack, or null when no page is showing. */
	public static HtmlPage getCurrentPage() {
		PageManager manager = (PageManager) MessageDispatcher.getInstance().getModule(0);
		PageStack stack = manager == null ? null : manager.currentStack();
		HtmlPage2 page = stack == null ? null : stack.getCurrentPage();
		return page instanceof HtmlPage ? (HtmlPage) page : null;
	}

	public static HtmlPage currentPage() {
		return getCurrentPage();
	}

	/** A URL with backslashes turned into slashes, XML-escaped ampersands undone and no blanks around it. */
	public static String formatUrl(String url) {
		return url == null ? "" : url.trim().replace('\\', '/').replace("&amp;", "&");
	}

	public static String normalizeUrl(String url) {
		return formatUrl(url);
	}

	// ---------------------------------------------------------------- smaller helpers

	/** The id the gateway knows this client by: the device id. */
	public static String getClientId() {
		String id = AppConfig2.getInstance().deviceId;
		return id == null ? "" : id;
	}

	/** Whether a VPN server is set in the settings. */
	public static boolean isVpnEnabled() {
		return AppConfig2.getSetting() != null && AppConfig2.getSetting().vpnIp.length() > 0;
	}

	public static void logDebug(String message) {
		Log.d("AppUtil", message);
	}

	/** root/apps/appId/path. */
	public static String resolveAppPath(String appId, String path) {
		return getAppFilePath(appId, path);
	}

	/** root/apps/appId/dir/path, dir may be empty. */
	public static String resolveAppPath(String appId, String path, String dir) {
		return dir == null || dir.length() == 0 ? getAppFilePath(appId, path) : getAppFilePath(appId, join(dir, path));
	}

	public static String getFullPath(Context context, String path) {
		return FileUtil.getFullPath(resolvePath(path));
	}

	public static int scaled(int value) {
		return dipToPx(value);
	}

	public static int lineHeight(TextStyle style) {
		return getFontHeight(style);
	}

	/** Line height of the client's default text size. */
	public static int measureLineHeight() {
		return new TextStyle(TextStyle.NORMAL, getFontSize(1.0, true)).getLineHeight(0);
	}

	public static Rect2 fitCenter(Rect2 bounds, int width, int height) {
		return fitRect(bounds, width, height);
	}

	/** Sets the paint's size and its typeface in the style's weight and slant (16 bold, 32 italic). */
	public static void setupPaint(int size, int style, Typeface typeface, TextPaint paint) {
		int tfStyle = Typeface.NORMAL;
		if ((style & TextStyle.BOLD) != 0) {
			tfStyle |= Typeface.BOLD;
		}
		if ((style & TextStyle.ITALIC) != 0) {
			tfStyle |= Typeface.ITALIC;
		}
		paint.setTypeface(Typeface.create(typeface, tfStyle));
		paint.setTextSize(size);
	}

	/** A notification id for the text: base plus a value taken from its hash. */
	public static int getNotifyId(String text, int base) {
		return base + ((text == null ? 0 : text.hashCode()) & 0xFFFF);
	}

	/** Whether the storage holding path has at least megabytes free. */
	public static boolean checkFreeSpace(int megabytes, Context context, String path) {
		File f = new File(resolvePath(path));
		while (f != null && !f.exists()) {
			f = f.getParentFile();
		}
		return f != null && f.getUsableSpace() >= megabytes * 1048576L;
	}

	/** CharsetType.CHARSET_ANSI for GBK, GB2312 and GB18030 (the page's charset when none is given), else UTF-8. */
	public static int getCharsetType(String charset, HtmlPage2 page) {
		String c = charset != null && charset.length() > 0 ? charset : page != null ? page.charset : "";
		c = c == null ? "" : c.trim().toLowerCase(Locale.ENGLISH);
		return c.startsWith("gb") ? CharsetType.CHARSET_ANSI : CharsetType.CHARSET_UTF8;
	}

	/**
	 * The code pages keep for an open animation name: its place in PageOpenAnimation (slideleft,
	 * slideright, slidetop, slidebottom, fadein, zoom), as AnimationType values are; 11 for "none"
	 * (no animation) and -1 when the name is unknown.
	 */
	public static int parseOpenAnimation(String name) {
		String n = name == null ? "" : name.trim().toLowerCase(Locale.ENGLISH);
		if (n.equals("none")) {
			return 11;
		}
		try {
			return PageOpenAnimation.valueOf(n).ordinal();
		} catch (IllegalArgumentException e) {
			return -1;
		}
	}

	/** As parseOpenAnimation, by the place in PageCloseAnimation (slideright, slideleft, ... fadeout, zoom). */
	public static int parseCloseAnimation(String name) {
		String n = name == null ? "" : name.trim().toLowerCase(Locale.ENGLISH);
		if (n.equals("none")) {
			return 11;
		}
		try {
			return PageCloseAnimation.valueOf(n).ordinal();
		} catch (IllegalArgumentException e) {
			return -1;
		}
	}

	/** Moves a file, copying it when a rename across storages fails; false when it could not. */
	public static boolean moveFile(String source, String target) {
		File from = new File(source);
		File to = new File(target);
		if (to.getParentFile() != null) {
			to.getParentFile().mkdirs();
		}
		if (from.renameTo(to)) {
			return true;
		}
		return FileUtil.copyFile(from, to) && from.delete();
	}

	/**
	 * Re-reads a header value that arrived as ISO-8859-1 bytes in the given charset (e.g. a GBK
	 * file name); the text is returned as it is when the charset is empty or unknown.
	 */
	public static String convertCharset(String text, String charset) {
		if (text == null || charset == null || charset.length() == 0) {
			return text;
		}
		try {
			return new String(text.getBytes("ISO-8859-1"), charset);
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	// ---------------------------------------------------------------- text checks of form fields

	public static int getDefaultFontSize(double ratio, boolean scaled) {
		return getFontSize(ratio, scaled);
	}

	/** A size in pixels times the client font scale (client font size over the 20-pixel base). */
	public static int scaleFontSize(int size) {
		int base = AppConfig2.getInstance().fontSize > 0 ? AppConfig2.getInstance().fontSize : 20;
		return size * base / 20;
	}

	public static float getDensity() {
		return AppConfig2.getInstance().density;
	}

	/** Splits on a separator string, keeping empty parts. */
	public static ArrayList<String> splitString(String s, String separator) {
		ArrayList<String> list = new ArrayList<String>();
		if (s == null) {
			return list;
		}
		int start = 0;
		int index;
		while ((index = s.indexOf(separator, start)) >= 0) {
			list.add(s.substring(start, index));
			start = index + separator.length();
		}
		list.add(s.substring(start));
		return list;
	}

	public static boolean hasText(String s) {
		return s != null && s.trim().length() > 0;
	}

	/** name@domain.tld with no blanks. */
	public static boolean isEmail(String s) {
		return s != null && s.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	/** Digits, optionally with a leading '+' and '-' or blank separators, at least 3 digits. */
	public static boolean isPhone(String s) {
		return s != null && s.trim().matches("\\+?[0-9][0-9 \\-]{1,}[0-9]");
	}

	/** Only ASCII letters, digits, blanks and punctuation. */
	public static boolean isEnglish(String s) {
		return s != null && s.matches("[\\x20-\\x7E]*");
	}

	// ---------------------------------------------------------------- start-up

	/** Makes sure the data root and its fixed directories exist before the start-up load runs. */
	public static void initEnvironment() {
		if (AppConfig2.context != null) {
			AppConfig2.getInstance().checkAndCreateFiles(AppConfig2.context);
		}
	}

	/** Tells the user that no storage card is usable and closes the splash activity. */
	public static void showStorageUnavailable(Activity activity) {
		Toast.makeText(activity, getStringRes(activity, "R.string.exmobi_storage_warning"), Toast.LENGTH_LONG).show();
		activity.finish();
	}

	/** An intent extra as a page parameter: trimmed, with URL escapes decoded. */
	public static String formatParamValue(String value) {
		return decodeParam(value.trim());
	}

	/**
	 * Adds the client's standard request headers: the device headers (RequestHeaders) when
	 * device is set, and the session cookie when cookie is set and one is held.
	 */
	public static void addCommonHeaders(ParamMap headers, boolean device, boolean cookie) {
		if (device) {
			Iterator it = RequestHeaders.getHeaders().entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				if (entry.getValue() != null) {
					headers.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
				}
			}
		}
		String sessionCookie = AppConfig2.getInstance().cookie;
		if (cookie && sessionCookie != null && sessionCookie.length() > 0) {
			headers.put("Cookie", sessionCookie);
		}
	}

	// ---------------------------------------------------------------- script actions of the logic manager

	/** Opens the dialer with the number of a "tel:" link. */
	public static void dial(String number) {
		startView(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
	}

	/** Opens the url of a "browser:" link in the system browser. */
	public static void openBrowser(String url) {
		startView(Intent.ACTION_VIEW, Uri.parse(url));
	}

	private static void startView(String action, Uri uri) {
		Context ctx = GaeaManager.getAppContext();
		Intent intent = new Intent(action, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx.startActivity(intent);
		} catch (Exception e) {
			Log.e("AppUtil", "startView(): " + e.getMessage());
		}
	}

	/** True when s is not empty and holds only the digits 0-9 (a port number). */
	public static boolean isDigits(String s) {
		return s != null && s.matches("[0-9]+");
	}

	/** True when s holds any of the characters of chars. */
	public static boolean containsAny(String s, String chars) {
		if (s == null) {
			return false;
		}
		for (int i = 0; i < chars.length(); i++) {
			if (s.indexOf(chars.charAt(i)) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The value after key and '=' in url ("dlmng.save?id=12" with key "?id" gives "12"), up to the
	 * next '&'; "" when url does not hold key.
	 */
	public static String getUrlParam(String url, String key) {
		int index = url.indexOf(key + "=");
		if (index < 0) {
			return "";
		}
		String value = url.substring(index + key.length() + 1);
		int end = value.indexOf('&');
		return end < 0 ? value : value.substring(0, end);
	}

	// ---------------------------------------------------------------- opening apps and pages

	/** The page the user works in (focus of key and input handling); null when none is. */
	private static HtmlPage2 activePage;

	/** The page manager (dispatcher module 0), or null before the dispatcher is set up. */
	private static PageManager pageManager() {
		EventModule module = MessageDispatcher.getInstance().getModule(MessageDispatcher.PAGE);
		return module instanceof PageManager ? (PageManager) module : null;
	}

	/**
	 * Opens the installed app appId: reads apps/appId/config.xml and sends an open request for its
	 * home page to the page manager. newStack opens the app in a page stack of its own even when
	 * one is showing it already. False when the app or its home page is missing.
	 */
	public static boolean openApp(String appId, Context context, boolean newStack) {
		return openAppPage(appId, null, null, context, newStack);
	}

	/** The same as openApp; the name callers outside the client use. */
	public static boolean launchApp(String appId, Context context, boolean newStack) {
		return openApp(appId, context, newStack);
	}

	/** Opens the app appId at its home page, as openApp does. */
	public static boolean openPage(String appId, Context context, boolean newStack) {
		return openApp(appId, context, newStack);
	}

	/** Opens the app url names (an app id), as openApp does. */
	public static boolean openUrl(String url, Context context, boolean newStack) {
		return openApp(url, context, newStack);
	}

	/** Opens the start page the gateway named (an app id) over the top activity. */
	public static boolean openStartPage(String appId) {
		Context context = GaeaManager.getTopActivity();
		return openApp(appId, context != null ? context : GaeaManager.getAppContext(), false);
	}

	/**
	 * Opens a pushed page of app appId: page/pageName.xhtml when pageName is given, else the
	 * app's home page. A non-empty pushParam reaches the page as its "drectpushparam" parameter.
	 */
	public static boolean openPushPage(String appId, Context context, String pageName, String pushParam) {
		String page = null;
		if (pageName != null && pageName.length() > 0) {
			page = "page/" + pageName + ".xhtml";
		}
		return openAppPage(appId, page, pushParam, context, false);
	}

	/**
	 * Builds the open request of page (relative to the app's directory, null for the home page
	 * of config.xml) of app appId and hands it to openPage(OpenPageRequest, Context).
	 */
	private static boolean openAppPage(String appId, String page, String pushParam, Context context, boolean newStack) {
		if (appId == null || appId.trim().length() == 0) {
			return false;
		}
		appId = appId.trim();
		Context ctx = context != null ? context : GaeaManager.getAppContext();
		String configPath = getAppFilePath(appId, "config.xml");
		AppConfig2 config = null;
		String configText = FileUtil.readText(configPath, ctx);
		if (configText != null && configText.length() > 0) {
			XmlNode root = SettingLoader.parse(configText);
			if (root != null) {
				config = SrvManager.parseAppInfo(root);
				root.release();
			}
		}
		if (page == null && config != null) {
			page = config.defaultPage;
			if ((page == null || page.length() == 0) && config.localPage != null) {
				page = config.localPage;
			}
			if (page != null && page.startsWith("res:")) {
				page = page.substring(4);
			}
		}
		HashMap<String, String> params = new HashMap<String, String>();
		if (page != null && page.indexOf('?') >= 0) {
			page = parseUrlParams(page, params);
		}
		String pagePath = page == null || page.length() == 0 ? null : getAppFilePath(appId, page);
		String content = pagePath == null ? null : FileUtil.readText(pagePath, ctx);
		if (config == null || content == null) {
			showAlert(AlertType.ALERT_INFO, StringResources.getString("exmobi_res_msg_tip", ctx),
					StringResources.getString("exmobi_res_msg_linkfilenotexist", ctx), "", null, 0, ctx);
			return false;
		}
		OpenPageRequest request = new OpenPageRequest();
		request.appId = appId;
		request.pageUrl = pagePath;
		request.sourceId = pagePath;
		request.content = content;
		request.newStack = newStack;
		request.initApp = true;
		request.fromLocal = true;
		request.directOpen = true;
		request.pageType = -1;
		request.cacheMode = -1;
		request.requestId = createId();
		request.params.putAll(params);
		request.extraParams = AppConfig2.getInstance().extraParams.get(appId);
		if (pushParam != null && pushParam.length() > 0) {
			request.params.put("drectpushparam", pushParam);
		}
		setActiveApp(appId, ctx);
		return openPage(request, ctx);
	}

	/**
	 * Hands a page open request to the page manager. A request that carries only the page's
	 * location (pageUrl or url) gets the page's text read first. Pages show in the host activity
	 * GaeaAndroid: when it is not on top (or the request asks for a new one) it is started first,
	 * and the request follows once it is up.
	 */
	public static boolean openPage(OpenPageRequest request, Context context) {
		Context ctx = context != null ? context : GaeaManager.getAppContext();
		if ((request.content == null || request.content.length() == 0)
				&& (request.html == null || request.html.length() == 0)) {
			String path = request.pageUrl != null && request.pageUrl.length() > 0 ? request.pageUrl : request.url;
			if (path != null && path.length() > 0) {
				if (path.startsWith("file://")) {
					path = path.substring(7);
				} else if (path.startsWith("res:")) {
					path = resolveUrl(request.appId, path, null, null);
				}
				if (path.indexOf('?') > 0) {
					path = parseUrlParams(path, request.params);
				}
				request.content = FileUtil.readText(path, ctx);
				if (request.pageUrl == null || request.pageUrl.length() == 0) {
					request.pageUrl = FileUtil.getLocalPath(path, ctx);
				}
			}
		} else if ((request.content == null || request.content.length() == 0)) {
			request.content = request.html;
		}
		if (request.pushIdentifier == null) {
			request.pushIdentifier = "";
		}
		if (request.channelId == null) {
			request.channelId = "";
		}
		Activity top = GaeaManager.getTopActivity();
		if (request.openInNewActivity || !isPageHost(top) || top.isFinishing()) {
			request.openInNewActivity = false;
			startHostActivity(ctx);
			handler.post(new HostOpenTask(request, top, 0));
			return true;
		}
		return MessageDispatcher.getInstance().sendMessage(MessageDispatcher.PAGE, request, top);
	}

	/** Whether activity shows pages: the host GaeaAndroid, or a map activity holding a map page. */
	private static boolean isPageHost(Activity activity) {
		return activity instanceof GaeaAndroid || activity instanceof GMapActivity || activity instanceof GaodeMapActivity;
	}

	public static boolean showPage(OpenPageRequest request, Context context) {
		return openPage(request, context);
	}

	/** Starts the page host activity GaeaAndroid from context (a new task when it is no activity). */
	private static void startHostActivity(Context context) {
		Context ctx = context != null ? context : GaeaManager.getAppContext();
		Intent intent = new Intent(ctx, GaeaAndroid.class);
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	/**
	 * Waits on the main looper for the GaeaAndroid started for an open request to be on top and for
	 * a canvas to have drawn once, so the drawer that lays out texts exists (checking every 50 ms,
	 * for 10 s at most), then hands the request to the page manager.
	 */
	static class HostOpenTask implements Runnable {
		private static final int TRIES = 200;
		private final OpenPageRequest request;
		private final Activity previous;
		private final int tries;

		HostOpenTask(OpenPageRequest request, Activity previous, int tries) {
			this.request = request;
			this.previous = previous;
			this.tries = tries;
		}

		public void run() {
			Activity top = GaeaManager.getTopActivity();
			if (top instanceof GaeaAndroid && top != previous && !top.isFinishing() && GaeaManager.getDrawer() != null) {
				MessageDispatcher.getInstance().sendMessage(MessageDispatcher.PAGE, request, top);
			} else if (tries < TRIES) {
				handler.postDelayed(new HostOpenTask(request, previous, tries + 1), 50);
			} else {
				Log.e("AppUtil", "openPage(): the page host did not start for " + request.pageUrl);
			}
		}
	}

	/**
	 * Brings the pages back on screen: starts the host GaeaAndroid when activity is not one, and
	 * shows the current page of the page manager again.
	 */
	public static void refreshActivity(Activity activity) {
		if (!(activity instanceof GaeaAndroid)) {
			Context ctx = activity != null ? activity : GaeaManager.getAppContext();
			Intent intent = new Intent(ctx, GaeaAndroid.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			if (!(ctx instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			ctx.startActivity(intent);
		}
		PageManager manager = pageManager();
		if (manager != null) {
			manager.refreshCurrentPage();
		}
	}

	/**
	 * Creates (or replaces) the home screen shortcut that starts the client on app homePath,
	 * labelled with pageName (appName when pageName is empty).
	 */
	public static void openAppEntry(Activity activity, String appName, String homePath, String pageName) {
		String label = pageName != null && pageName.length() > 0 ? pageName : appName;
		Intent launch = new Intent(activity, WelcomActivity.class);
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		if (homePath != null && homePath.length() > 0) {
			launch.putExtra("appid", homePath);
		}
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, activity.getApplicationInfo().icon));
		activity.sendBroadcast(shortcut);
	}

	/** Makes appId the app that pages are opened for. */
	public static void setActiveApp(String appId, Context context) {
		AppConfig2.getInstance().currentAppId = appId == null ? "" : appId;
	}

	/**
	 * Makes page the page that has the input focus; null clears it, and the soft keyboard that
	 * an input of the former page brought up goes away.
	 */
	public static void setActivePage(HtmlPage2 page, boolean focused) {
		activePage = page;
		if (page == null) {
			hideSoftInput();
		}
	}

	/** Hides the soft keyboard of the top activity, when it shows one. */
	private static void hideSoftInput() {
		Activity top = GaeaManager.getTopActivity();
		if (top == null || top.getCurrentFocus() == null) {
			return;
		}
		InputMethodManager manager = (InputMethodManager) top.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(top.getCurrentFocus().getWindowToken(), 0);
	}

	public static void setFocusPage(HtmlPage2 page, boolean focused) {
		setActivePage(page, focused);
	}

	/**
	 * Whether page covers the whole screen: not transparent and its frame is the screen's. A
	 * smaller (framed) page leaves the page below it visible.
	 */
	public static boolean isFullPage(HtmlPage2 page) {
		if (page == null || page.transparent) {
			return false;
		}
		Rect2 r = page.pageRect;
		if (r == null) {
			return true;
		}
		AppConfig2 config = AppConfig2.getInstance();
		return r.x <= 0 && r.y <= 0 && r.width >= config.getScreenWidth() && r.height >= config.getScreenHeight();
	}

	/** Whether page opens with a switch transition of its own (a switchType other than none). */
	public static boolean hasSwitchAnimation(HtmlPage2 page) {
		return page != null && page.openAnimation >= 0 && page.openAnimation != 11;
	}

	/** Whether the client's activities are paused (sent to the background). */
	public static boolean isPaused() {
		LifecycleEvent state = GaeaManager.getInstance().getLifecycleState();
		return state == LifecycleEvent.OnPause || state == LifecycleEvent.OnStop;
	}
	// ---------------------------------------------------------------- page-relative paths and urls

	/** root/apps/appId/name: a file of the installed app appId. */
	public static String resolvePath(String appId, String name, Context context) {
		return getAppFilePath(appId, name);
	}

	/**
	 * The file a link or source url of a page stands for (see resolveUrl); pageUrl is the path of
	 * the page that holds it.
	 */
	public static String resolvePath(String appId, String url, String pageUrl, String pushIdentifier, PageStack stack) {
		return resolveUrl(appId, url, pageUrl, pushIdentifier);
	}

	public static String buildUrl(String appId, String url, String pageUrl, String pushIdentifier, Object settings) {
		return resolveUrl(appId, url, pageUrl, pushIdentifier);
	}

	/** A resource of app appId ("res:" prefix optional), relative to pageUrl when that is given. */
	public static String getResourcePath(String appId, String path, String pageUrl, String pushIdentifier) {
		return resolveUrl(appId, path, pageUrl, pushIdentifier);
	}

	/**
	 * Resolves a url written in a page: http(s), ftp and cache urls stay; "res:" is the app's
	 * directory, "sys:" the data root, "file://" an absolute file; a path starting with a slash
	 * is under the data root; any other path is relative to the directory of pageUrl, or to the
	 * app's directory when pageUrl is empty (the data root with no app). Backslashes are slashes
	 * and "." and ".." parts are folded.
	 */
	public static String resolveUrl(String appId, String url, String pageUrl, String pushIdentifier) {
		if (url == null) {
			return "";
		}
		String u = url.trim();
		String lower = u.toLowerCase(Locale.ENGLISH);
		if (lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("ftp:")
				|| lower.startsWith("sftp:") || lower.startsWith("cache@") || lower.startsWith("assets:")) {
			return u;
		}
		u = u.replace('\\', '/');
		String path;
		if (lower.startsWith("res:")) {
			String rest = u.substring(4);
			path = appId != null && appId.length() > 0 ? getAppFilePath(appId, rest) : join(getRootDir(), rest);
		} else if (lower.startsWith("sys:") || lower.startsWith("file://")) {
			path = resolvePath(u);
		} else if (u.startsWith("/")) {
			path = u.startsWith(getRootDir()) || new File(u).exists() ? u : join(getRootDir(), u);
		} else if (pageUrl != null && pageUrl.startsWith("http")) {
			String base = pageUrl.replaceAll("[?#].*$", "");
			return foldPath(base.substring(0, base.lastIndexOf('/') + 1) + u);
		} else if (pageUrl != null && pageUrl.length() > 0) {
			String base = resolvePath(pageUrl);
			int slash = base.lastIndexOf('/');
			path = join(slash >= 0 ? base.substring(0, slash) : base, u);
		} else if (appId != null && appId.length() > 0) {
			path = getAppFilePath(appId, u);
		} else {
			path = join(getRootDir(), u);
		}
		return foldPath(path);
	}

	/** path with "." parts dropped and each ".." taking away the part before it. */
	private static String foldPath(String path) {
		if (path.indexOf("./") < 0) {
			return path;
		}
		ArrayList<String> parts = split(path, '/');
		ArrayList<String> out = new ArrayList<String>();
		for (int i = 0; i < parts.size(); i++) {
			String part = parts.get(i);
			if (part.equals(".")) {
				continue;
			}
			if (part.equals("..") && out.size() > 0 && out.get(out.size() - 1).length() > 0) {
				out.remove(out.size() - 1);
				continue;
			}
			out.add(part);
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < out.size(); i++) {
			if (i > 0) {
				buffer.append('/');
			}
			buffer.append(out.get(i));
		}
		return buffer.toString();
	}

	/** A "directurl:" link target: a relative one is taken against basePath (a page url). */
	public static String resolveDirectUrl(String url, String basePath, HtmlPage2 page) {
		if (url == null || url.startsWith("http") || basePath == null || basePath.length() == 0) {
			return url;
		}
		if (url.startsWith("/")) {
			int host = basePath.indexOf("://");
			int slash = host < 0 ? -1 : basePath.indexOf('/', host + 3);
			return (slash < 0 ? basePath : basePath.substring(0, slash)) + url;
		}
		int q = basePath.indexOf('?');
		String base = q >= 0 ? basePath.substring(0, q) : basePath;
		return base.substring(0, base.lastIndexOf('/') + 1) + url;
	}

	/** The local path of page of app appId, e.g. ("news", "page/list.xhtml") gives root/apps/news/page/list.xhtml. */
	public static String getPageUrl(String appId, String page, Context context) {
		return resolveUrl(appId, page, "", null);
	}

	/** The local path of page of app appId with its query; null when the page file does not exist. */
	public static String buildPageUrl(String appId, String page, String query) {
		String path = getPageUrl(appId, page, null);
		if (!new File(path).exists()) {
			return null;
		}
		return query == null || query.length() == 0 ? path : path + "?" + query;
	}

	/**
	 * url with the values of its query encoded in charset (UTF-8 when empty); the names, '=' and
	 * '&' stay as they are.
	 */
	public static String encodeUrl(String url, String charset, HtmlPage2 page) {
		if (url == null) {
			return "";
		}
		int q = url.indexOf('?');
		if (q < 0) {
			return url;
		}
		StringBuffer buffer = new StringBuffer(url.substring(0, q + 1));
		buffer.append(encodeQuery(url.substring(q + 1), charset));
		return buffer.toString();
	}

	/** The bytes of form data "a=1&b=2" with each value encoded in charset (UTF-8 when empty). */
	public static byte[] encodeData(String data, String charset, HtmlPage2 page) {
		return data == null ? new byte[0] : encodeQuery(data, charset).getBytes();
	}

	private static String encodeQuery(String query, String charset) {
		String cs = charset == null || charset.length() == 0 ? "UTF-8" : charset;
		ArrayList<String> pairs = split(query, '&');
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < pairs.size(); i++) {
			String pair = pairs.get(i);
			if (i > 0) {
				buffer.append('&');
			}
			int eq = pair.indexOf('=');
			if (eq < 0) {
				buffer.append(pair);
				continue;
			}
			buffer.append(pair.substring(0, eq + 1));
			try {
				buffer.append(URLEncoder.encode(pair.substring(eq + 1), cs));
			} catch (UnsupportedEncodingException e) {
				buffer.append(encodeUrl(pair.substring(eq + 1)));
			}
		}
		return buffer.toString();
	}

	/** The parameters of "a=1&b=2" (an optional part before '?' is skipped), values decoded. */
	public static HashMap<String, String> parseParams(String query) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (query != null && query.length() > 0) {
			parseUrlParams(query.indexOf('?') >= 0 ? query : "?" + query, params);
		}
		return params;
	}

	/** The query of url (after '?'), "" when it has none; open requests carry it as extra. */
	public static String getUrlExtra(String url) {
		int q = url == null ? -1 : url.indexOf('?');
		return q < 0 ? "" : url.substring(q + 1);
	}
	// ---------------------------------------------------------------- page engine

	/** Clears what a previous run of the client left (the active page) when the client starts. */
	public static void initialize() {
		activePage = null;
	}

	/** Whether the client runs without a gateway (no server address in the settings). */
	public static boolean isLocalMode() {
		return AppConfig2.getSetting() == null || AppConfig2.getSetting().ip.trim().length() == 0;
	}

	/** Whether the client works on its own, with no gateway to check app versions against. */
	public static boolean isStandalone() {
		return isLocalMode();
	}

	/** Whether the client runs inside a host app that started it (the settings name the host's activity). */
	public static boolean isEmbedded() {
		return AppConfig2.getSetting() != null && AppConfig2.getSetting().rootActivity.length() > 0;
	}

	/** Whether requests go over the push channel (TCP push is on) instead of their own connections. */
	public static boolean isChannelMode() {
		return AppConfig2.getInstance().tcpPushSupported;
	}

	/**
	 * The page text ready for the parser: "" for none, without a byte order mark or blanks in
	 * front of the first tag.
	 */
	public static String preparePageContent(String content, Context context, String appId) {
		if (content == null) {
			return "";
		}
		int start = 0;
		while (start < content.length() && (content.charAt(start) == '\uFEFF' || Character.isWhitespace(content.charAt(start)))) {
			start++;
		}
		return start == 0 ? content : content.substring(start);
	}

	public static String prepareContent(String content, Context context, String appId) {
		return preparePageContent(content, context, appId);
	}

	public static String preprocessSource(String content, Context context, String appId) {
		return preparePageContent(content, context, appId);
	}

	/**
	 * Readies app appId for its first page: it becomes the active app and its data directory
	 * (apps/appId/data) is made when missing.
	 */
	public static void initApp(String appId, Context context) {
		if (appId == null || appId.length() == 0) {
			return;
		}
		setActiveApp(appId, context);
		File data = new File(getAppFilePath(appId, "data"));
		if (!data.exists()) {
			data.mkdirs();
		}
	}

	/**
	 * How a link opens its page, from the "openmode" parameter of its query: 0 replaces the
	 * current page ("replace"), 1 (the default) opens it above.
	 */
	public static int getOpenMode(String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (url != null && url.indexOf('?') >= 0) {
			parseUrlParams(url, params);
		}
		String mode = params.get("openmode");
		return mode != null && mode.equalsIgnoreCase("replace") ? 0 : 1;
	}

	/** The page type an url opens as: 1 for a local file, 0 for a page from the server. */
	public static int getPageType(String url) {
		return url != null && (url.startsWith("http:") || url.startsWith("https:")) ? 0 : 1;
	}

	/** The canonical link target name of target (see resolveTarget). */
	public static String convertTarget(String target) {
		return resolveTarget(target);
	}

	/** The code of a link target name, as parseTarget. */
	public static short toCode(String target) {
		return parseTarget(target);
	}

	/** The link target name of a code, as targetToString. */
	public static String fromCode(short code) {
		return targetToString(code);
	}

	/** The type of a list item's link, icon or right part: 0 none, 1 "link", 2 "arrow", 3 "check", 4 "radio". */
	public static int parseLinkType(String type) {
		String[] names = {"", "link", "arrow", "check", "radio"};
		String t = type == null ? "" : type.trim().toLowerCase(Locale.ENGLISH);
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(t)) {
				return i;
			}
		}
		return 0;
	}

	/** The value of an int attribute kept as a short (narrowed). */
	public static short toShortValue(int value) {
		return (short) value;
	}

	/** The value of an int attribute kept as a char (its character code). */
	public static char toCharValue(int value) {
		return (char) value;
	}

	/** The markup of node's children (its inner html). */
	public static String getInnerHtml(HtmlNode node) {
		if (node == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < node.getChildCount(); i++) {
			buffer.append(node.getChild(i).toHtml());
		}
		return buffer.toString();
	}

	public static String nodeToHtml(HtmlNode node) {
		return getInnerHtml(node);
	}

	/** A page title from its attribute: the text without line breaks and surrounding blanks. */
	public static String formatTitle(String text) {
		return text == null ? "" : text.replace("\r", "").replace('\n', ' ').trim();
	}

	/** A page description from its attribute: XML entities undone, blanks around it dropped. */
	public static String formatDesc(String text) {
		return text == null ? "" : unescapeXml(text).trim();
	}

	/** Turns the page's input on or off (a page showing progress takes no touches). */
	public static void setPageEnabled(HtmlPage2 page, boolean enabled) {
		if (page != null) {
			page.enabled = enabled;
		}
	}

	// ---------------------------------------------------------------- popup and frame geometry

	/** Height of one row of a popup list. */
	private static int popupRowHeight() {
		return dipToPx(44);
	}

	/** Centres a width x height frame on the screen (each side clamped to it) into r. */
	public static void computeFrameRect(Rect2 r, int width, int height, boolean fullWidth, ArrayList items, HtmlPage2 page) {
		if (r == null) {
			return;
		}
		AppConfig2 config = AppConfig2.getInstance();
		int sw = config.getScreenWidth();
		int sh = config.getScreenHeight();
		int w = fullWidth || width <= 0 || width > sw ? sw : width;
		int h = height <= 0 || height > sh ? sh : height;
		r.set((sw - w) / 2, (sh - h) / 2, w, h);
	}

	/**
	 * The frame of a popup list of count rows, centred on the screen: four fifths of its width
	 * (all of it when fullWidth) and no more than three quarters of its height.
	 */
	public static void computePopupRect(Rect2 r, int count, int selected, boolean fullWidth, ArrayList items, HtmlPage2 page) {
		AppConfig2 config = AppConfig2.getInstance();
		int width = fullWidth ? config.getScreenWidth() : config.getScreenWidth() * 4 / 5;
		int height = Math.min(Math.max(count, 1) * popupRowHeight(), config.getScreenHeight() * 3 / 4);
		computeFrameRect(r, width, height, fullWidth, items, page);
	}

	/** As computePopupRect, for a frame handed over untyped (nothing is done unless it is a Rect2). */
	public static void computePopupBounds(Object frame, int count, int visibleCount, boolean multiple, ArrayList items, HtmlPage2 page) {
		if (frame instanceof Rect2) {
			int rows = visibleCount > 0 && visibleCount < count ? visibleCount : count;
			computePopupRect((Rect2) frame, rows, -1, false, items, page);
		}
	}

	/** As computePopupRect, each row taller by twice padding. */
	public static void measurePopup(Rect2 r, int count, int padding, boolean fullWidth, ArrayList items, HtmlPage2 page) {
		AppConfig2 config = AppConfig2.getInstance();
		int width = fullWidth ? config.getScreenWidth() : config.getScreenWidth() * 4 / 5;
		int row = popupRowHeight() + 2 * Math.max(padding, 0);
		int height = Math.min(Math.max(count, 1) * row, config.getScreenHeight() * 3 / 4);
		computeFrameRect(r, width, height, fullWidth, items, page);
	}

	/** Copies the first count popup items into target (when it is a list). */
	public static void fillPopupItems(Object target, int count, int selected, boolean multiple, ArrayList items, HtmlPage2 page) {
		if (!(target instanceof ArrayList) || items == null) {
			return;
		}
		ArrayList list = (ArrayList) target;
		list.clear();
		for (int i = 0; i < items.size() && i < count; i++) {
			list.add(items.get(i));
		}
	}

	/**
	 * Reads a page's frame style ("width:80%;height:300;left:10;top:20;modal:true;zoom:1.5;
	 * position:center") into style; lengths in per cent are of the screen.
	 */
	public static void parseFrameStyle(String frameStyle, boolean fullscreen, int appType, FrameStyle style) {
		if (frameStyle == null || style == null) {
			return;
		}
		AppConfig2 config = AppConfig2.getInstance();
		int sw = config.getScreenWidth();
		int sh = config.getScreenHeight();
		ArrayList<String> parts = split(frameStyle, ';');
		for (int i = 0; i < parts.size(); i++) {
			String part = parts.get(i);
			int colon = part.indexOf(':');
			if (colon <= 0) {
				continue;
			}
			String key = part.substring(0, colon).trim().toLowerCase(Locale.ENGLISH);
			String value = part.substring(colon + 1).trim();
			if (key.equals("width")) {
				style.width = parseSize(value, !fullscreen, true, 0, sw);
			} else if (key.equals("height")) {
				style.height = parseSize(value, !fullscreen, true, 0, sh);
			} else if (key.equals("left")) {
				style.left = parseSize(value, !fullscreen, true, 0, sw);
				style.x = style.left;
			} else if (key.equals("top")) {
				style.top = parseSize(value, !fullscreen, true, 0, sh);
				style.y = style.top;
			} else if (key.equals("right")) {
				style.right = parseSize(value, !fullscreen, true, 0, sw);
			} else if (key.equals("bottom")) {
				style.bottom = parseSize(value, !fullscreen, true, 0, sh);
			} else if (key.equals("modal")) {
				style.modal = parseBoolean(value, false);
			} else if (key.equals("zoom")) {
				style.zoom = parseDouble(value, 1.0);
			} else if (key.equals("position")) {
				style.position = value;
				style.anchored = !value.equalsIgnoreCase("normal") && !value.equalsIgnoreCase("center");
			}
		}
	}
	// ---------------------------------------------------------------- files, apps and downloads

	/** The built-in picture of a file kind: the image the file browser shows for type (an extension, "dir" or "up"). */
	public static String getFileIcon(String type) {
		return "sys:res\\img\\filebrowserview\\" + fileKind(type) + "_filebrowserview.png";
	}

	/** The picture of a preview list entry of type ("up" closes the preview). */
	public static String getPreviewIcon(String type) {
		return "sys:res\\img\\filebrowserview\\" + fileKind(type) + "_preview_filebrowserview.png";
	}

	/** The file kind picture of extension as a drawable; the plain file picture when it is missing. */
	public static Drawable getFileIcon(Context context, String extension) {
		Drawable drawable = FileUtil.loadDrawable(resolvePath(getFileIcon(extension).substring(4)), context);
		if (drawable == null) {
			drawable = context.getResources().getDrawable(getResourceId(context, "R.drawable.exmobi_fileset_icon"));
		}
		return drawable;
	}

	/** The kind name of a file extension: doc, xls, ppt, pdf, txt, img, zip, audio, video, dir, up or unknown. */
	private static String fileKind(String type) {
		String t = type == null ? "" : type.toLowerCase(Locale.ENGLISH);
		if (t.equals("dir") || t.equals("up") || t.equals("pdf") || t.equals("txt")) {
			return t;
		}
		if (t.equals("doc") || t.equals("docx") || t.equals("wps")) {
			return "doc";
		}
		if (t.equals("xls") || t.equals("xlsx") || t.equals("et")) {
			return "xls";
		}
		if (t.equals("ppt") || t.equals("pptx") || t.equals("dps")) {
			return "ppt";
		}
		if (t.equals("jpg") || t.equals("jpeg") || t.equals("png") || t.equals("gif") || t.equals("bmp")) {
			return "img";
		}
		if (t.equals("zip") || t.equals("rar") || t.equals("7z") || t.equals("gz")) {
			return "zip";
		}
		if (t.equals("mp3") || t.equals("wav") || t.equals("amr") || t.equals("aac")) {
			return "audio";
		}
		if (t.equals("mp4") || t.equals("3gp") || t.equals("avi") || t.equals("rmvb")) {
			return "video";
		}
		return "unknown";
	}

	/** Adds the apps installed under the data root's apps directory (from their config.xml) to list. */
	public static void fillAppList(ArrayList list) {
		list.addAll(SrvManager.scanLocalApps());
	}

	public static void loadAppList(ArrayList<AppConfig2> list) {
		fillAppList(list);
	}

	public static void loadInstalledApps(ArrayList list) {
		fillAppList(list);
	}

	/**
	 * Adds the download records of list kind (0 still downloading, 1 done) to out; with a tag,
	 * only the records saved under it.
	 */
	public static void loadDownloadInfos(int kind, String tag, ArrayList out) {
		DownloadManager manager = DownloadManager.getInstance(null);
		int count = manager.getTaskCount(kind);
		for (int i = 0; i < count; i++) {
			DownloadTask task = manager.getTask(kind, i);
			if (task != null && (tag == null || tag.equals(task.tag))) {
				out.add(task);
			}
		}
	}

	/** Tells the user that the file a link downloads is there already. */
	public static void notifyFileExists(Context context, boolean longToast) {
		showToast(StringResources.getString("exmobi_res_msg_fileexist", context), longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT,
				context);
	}

	/**
	 * Deletes what the client keeps on the device for the user: the temporary files, and with all
	 * set the image cache too.
	 */
	public static void cleanUp(Context context, boolean all) {
		FileUtil.deleteDir(new File(getDirPath("tmp")));
		if (all) {
			FileUtil.deleteDir(new File(getDirPath("imagecache")));
		}
	}

	/** Drops the page images held in memory (a page that starts without a start script does so). */
	public static void clearCache() {
		ImageLoader2.getInstance().release();
	}

	/** The MIME type of a Content-Type header (without its parameters, lower case); "" for none. */
	public static String parseContentType(String header) {
		if (header == null) {
			return "";
		}
		int semi = header.indexOf(';');
		return (semi >= 0 ? header.substring(0, semi) : header).trim().toLowerCase(Locale.ENGLISH);
	}

	/** A time written "yyyy-MM-dd HH:mm:ss" (or only the date); now when it cannot be read. */
	public static Date parseDate(String text) {
		String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
		for (int i = 0; i < patterns.length; i++) {
			try {
				return new SimpleDateFormat(patterns[i], Locale.ENGLISH).parse(text.trim());
			} catch (Exception e) {
				// the next pattern
			}
		}
		return new Date();
	}

	// ---------------------------------------------------------------- server replies and errors

	/** The text of the first of the child elements names that node has; "" when none. */
	private static String childText(XmlNode node, String[] names) {
		for (int i = 0; i < names.length; i++) {
			XmlNode child = node.getChild(names[i]);
			if (child != null && child.getText() != null) {
				return child.getText().trim();
			}
		}
		return "";
	}

	/**
	 * Reads a status reply of the gateway (an XML document with errno or code, msg or title,
	 * data or message, and ui or url elements) into the four buffers, each replaced. False when
	 * text is no such reply.
	 */
	public static boolean parseResponse(String text, StringBuffer errno, StringBuffer message, StringBuffer data,
			StringBuffer url) {
		if (text == null || text.trim().length() == 0 || text.trim().charAt(0) != '<') {
			return false;
		}
		XmlNode root = SettingLoader.parse(text);
		if (root == null) {
			return false;
		}
		String code = childText(root, new String[] {"errno", "code", "errorcode"});
		if (code.length() == 0) {
			root.release();
			return false;
		}
		errno.setLength(0);
		errno.append(code);
		message.setLength(0);
		message.append(childText(root, new String[] {"msg", "title"}));
		data.setLength(0);
		data.append(childText(root, new String[] {"data", "message"}));
		url.setLength(0);
		url.append(childText(root, new String[] {"ui", "url"}));
		root.release();
		return true;
	}

	/** As parseResponse, true when the reply is an error (a code other than 0). */
	public static boolean parseErrorResponse(String text, StringBuffer code, StringBuffer title, StringBuffer message,
			StringBuffer url) {
		return parseResponse(text, code, title, message, url) && !code.toString().equals("0");
	}

	/** The response text a failed script request hands to its callback when the server sent none. */
	public static String getEmptyResponse() {
		return getDefaultErrorText();
	}

	/** Shows the error of a script request: its title, with the error code and detail as the message. */
	public static void showErrorMessage(String title, String code, Object sourceId, Context context, String detail) {
		String message = detail != null && detail.length() > 0 ? detail + " (" + code + ")" : code;
		showAlert(AlertType.ALERT_INFO, title, message, "", null, 0, context);
	}

	/** Shows that a request failed: the server's message, with its error number. */
	public static void reportFailure(String message, String errno, String url, Context context, String detail) {
		String text = message != null && message.length() > 0 ? message : getDefaultErrorText();
		if (errno != null && errno.length() > 0 && !errno.equals("-1")) {
			text = text + " (" + errno + ")";
		}
		showAlert(AlertType.ALERT_INFO, StringResources.getString("exmobi_res_msg_tip", context), text, "", null, 0, context);
	}

	/** A request went through: the "please wait" dialog of the push service, when up, goes away. */
	public static void onRequestSucceeded(Context context) {
		dismissProgress();
	}

	/** Closes the "please wait" dialog that the push service shows while it works. */
	public static void dismissProgress() {
		ProgressDialog dialog = EventBroadcastReceiver.pleaseWaitDialog;
		if (dialog != null) {
			EventBroadcastReceiver.pleaseWaitDialog = null;
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Opens an error page in the stack of app appId: the message, the error code and the detail,
	 * each escaped.
	 */
	public static void showErrorPage(String message, String code, String appId, Context context, String detail) {
		StringBuffer html = new StringBuffer();
		html.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><html><head><title>")
				.append(escapeXml(StringResources.getString("exmobi_res_msg_tip", context))).append("</title></head><body>");
		html.append("<div>").append(escapeXml(message)).append("</div>");
		html.append("<div>").append(escapeXml(code)).append("</div>");
		if (detail != null && detail.length() > 0) {
			html.append("<div>").append(escapeXml(detail)).append("</div>");
		}
		html.append("</body></html>");
		OpenPageRequest request = new OpenPageRequest();
		request.appId = appId;
		request.content = html.toString();
		request.pageUrl = "";
		request.pageType = -1;
		request.cacheMode = -1;
		openPage(request, context);
	}
	// ---------------------------------------------------------------- more page urls

	/**
	 * As resolveUrl, for callers that hand both the page's path and its url: the first non-empty
	 * of base and (when it is text) other is the base.
	 */
	public static String resolveUrl(String appId, String url, String base, String pushIdentifier, Object other) {
		String b = base;
		if ((b == null || b.length() == 0) && other instanceof String) {
			b = (String) other;
		}
		return resolveUrl(appId, url, b, pushIdentifier);
	}

	public static String resolvePath(String appId, String url, String base, String pushIdentifier) {
		return resolveUrl(appId, url, base, pushIdentifier);
	}

	public static String resolveFullUrl(String appId, String url, String base, String pushIdentifier, String other) {
		return resolveUrl(appId, url, base, pushIdentifier, other);
	}

	public static String buildSignedUrl(String appId, String url, String base, String pushIdentifier, Object settings) {
		return resolveUrl(appId, url, base, pushIdentifier);
	}

	/** The file name stands for in a page of appId whose url is pageUrl (or, when that is empty, path content). */
	public static String getRealPath(String appId, String name, String pageUrl, String content, String pushIdentifier) {
		return resolveUrl(appId, name, pageUrl, pushIdentifier, content);
	}

	/** The file of an image path written in the page at pagePath of app appId. */
	public static String getImagePath(String pagePath, String path, String appId, String appVersion, String pushIdentifier) {
		return resolveUrl(appId, path, pagePath, pushIdentifier);
	}

	/** A database file name a script gives, taken against the page's url (the root argument is not used). */
	public static String resolvePagePath(String root, String name, String appId, String pageUrl) {
		return resolveUrl(appId, name, pageUrl, null);
	}

	/** "theme:path" of app appId: apps/appId/theme/theme/path ("theme/path" when no theme is set). */
	public static String resolveThemePath(String path, String appId, String theme) {
		String rest = path.startsWith("theme:") ? path.substring(6) : path;
		String dir = theme == null || theme.length() == 0 ? "theme" : "theme/" + theme;
		return getAppFilePath(appId, join(dir, rest));
	}

	/** root/apps/dir: a directory under the apps directory. */
	public static String getAppFilePath(String dir) {
		return join(getRootDir() + "apps", dir);
	}

	/**
	 * The image list a script opens ({"imageSrc": [...], "imageIndex": n}) with each local image
	 * resolved against the page at pageUrl; the text as it was when it is no such list.
	 */
	public static String parseImageList(String json, String pageUrl) {
		try {
			JSONObject object = new JSONObject(json);
			JSONArray sources = object.optJSONArray("imageSrc");
			if (sources != null) {
				JSONArray resolved = new JSONArray();
				String appId = AppConfig2.getInstance().currentAppId;
				for (int i = 0; i < sources.length(); i++) {
					resolved.put(resolveUrl(appId, sources.optString(i), pageUrl, null));
				}
				object.put("imageSrc", resolved);
			}
			return object.toString();
		} catch (JSONException e) {
			return json;
		}
	}

	/** The id of an animation resource, named with or without "R.anim.". */
	public static int getAnimId(Context context, String name) {
		if (name == null || name.length() == 0) {
			return 0;
		}
		return getResourceId(context, name.startsWith("R.") ? name : "R.anim." + name);
	}

	// ---------------------------------------------------------------- pages, scripts and screens

	/** The page on top of the current page stack, whatever its kind; null when none shows. */
	private static HtmlPage2 topPage() {
		PageManager manager = pageManager();
		PageStack stack = manager == null ? null : manager.currentStack();
		return stack == null ? null : stack.getCurrentPage();
	}

	/** Whether page is on screen over the whole of it (see isFullPage). */
	public static boolean isVisible(HtmlPage2 page) {
		return isFullPage(page);
	}

	/** Makes sure the calling thread has a script context (Rhino needs one before it calls a function). */
	public static void enterJsContext() {
		if (org.mozilla.javascript.Context.getCurrentContext() == null) {
			org.mozilla.javascript.Context.enter();
		}
	}

	/** Runs script in the page on top (its start script, e.g.). */
	public static void runScript(String script) {
		HtmlPage2 page = topPage();
		JScript engine = page == null ? null : page.getJsScript();
		if (engine != null) {
			engine.callJSFunction(script);
		}
	}

	/** A web view of a page was shown or hidden: the page on top is drawn again. */
	public static void notifyVisibility(Context context) {
		PageManager manager = pageManager();
		if (manager != null) {
			manager.refreshCurrentPage();
		}
	}

	/** An app was installed: the installed app list is read again and the page on top drawn again. */
	public static void onAppInstalled(Context context) {
		AppListManager.getInstance().refresh();
		notifyVisibility(context);
	}

	/**
	 * Starts the client again from its welcome screen (a new task), after its activities are
	 * finished when clear is set.
	 */
	public static void restartApp(Context context, boolean clear) {
		Context ctx = context != null ? context : GaeaManager.getAppContext();
		Intent intent = new Intent(ctx, WelcomActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (clear) {
			GaeaManager.finishAllActivities();
		}
		ctx.startActivity(intent);
	}

	/** Shows the downloads screen. */
	public static void startDownload(Context context, boolean newTask) {
		Context ctx = context != null ? context : GaeaManager.getAppContext();
		Intent intent = new Intent(ctx, DownLoadManagerActivity.class);
		if (newTask || !(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	/** The desktop's "home" entry: opens the home app when one is set. */
	public static void openDesktopPage(Activity activity, boolean newStack) {
		String home = AppConfig2.getInstance().homeAppId;
		if (home != null && home.length() > 0) {
			openApp(home, activity, newStack);
		}
	}

	/** The desktop's "refresh" entry: reads the installed apps again and rebuilds the desktop. */
	public static void openDesktopMenu(Activity activity) {
		AppListManager.getInstance().refresh();
		activity.recreate();
	}

	/**
	 * Opens the photo album picker for a script: pictures scaled to width, compressed at quality,
	 * at most count of them (selected already chosen), copied under rootPath; the result comes
	 * back to the top activity under requestCode.
	 */
	public static void openImageChoice(Context context, int width, int quality, int count, int requestCode, String rootPath,
			HtmlView2 view, int selected) {
		Activity top = GaeaManager.getTopActivity();
		Context ctx = top != null ? top : context;
		Intent intent = new Intent(ctx, PhotoUploadAbumActivity.class);
		intent.putExtra("pwidth", width);
		intent.putExtra("compress", quality);
		intent.putExtra("nums", count);
		intent.putExtra("selectnums", selected);
		intent.putExtra("rootpath", rootPath);
		if (top != null) {
			top.startActivityForResult(intent, requestCode);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		}
	}

	/** Shows title as the top activity's title. */
	public static void setTitleBar(String title) {
		Activity top = GaeaManager.getTopActivity();
		if (top != null) {
			top.setTitle(title);
		}
	}

	/** Gives the top activity the client's name as its title again. */
	public static void resetTitleBar() {
		Activity top = GaeaManager.getTopActivity();
		if (top != null) {
			top.setTitle(getStringRes(top, "R.string.exmobi_app_name"));
		}
	}

	/** While media plays the soft keyboard goes away without the page being laid out again. */
	public static void adjustForMedia(HtmlPage2 page, boolean playing) {
		if (playing) {
			hideSoftInput();
		}
	}

	/** The content size of the side of group page that shows (the group's own when none). */
	public static Size getContentSize(HtmlPage2 page, int action) {
		HtmlPage2 side = page.getActivePage();
		return side != null ? side.contentSize : page.contentSize;
	}

	/** The viewport size of the side of group page that shows (the group's own when none). */
	public static Size getViewSize(HtmlPage2 page, int action) {
		HtmlPage2 side = page.getActivePage();
		return side != null ? side.viewportSize : page.viewportSize;
	}
	/** Opens the local page file at path (a wrapper page, e.g.) in the stack of the active app. */
	public static boolean openLocalPage(String path) {
		OpenPageRequest request = new OpenPageRequest();
		request.appId = AppConfig2.getInstance().currentAppId;
		request.pageUrl = path;
		request.pageType = -1;
		request.cacheMode = -1;
		Context context = GaeaManager.getTopActivity();
		return openPage(request, context != null ? context : GaeaManager.getAppContext());
	}

	/** Starts the client again (see restartApp); true once that is under way. */
	public static boolean reloadApp(Context context) {
		restartApp(context, true);
		return true;
	}
}
