package com.welmerex.xloc.log;

import android.util.Log;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Log of the push and location modules: lines go to the Android log when the settings ask for
 * push or location logging, and writeLog also appends them to data/tmp/xlocLog.txt, the file
 * that a location log upload sends.
 */
public class Logger {
	private static final String TAG = "xloc";

	/** Longest the log file grows before it is started again, in bytes. */
	private static final long MAX_LOG_SIZE = 2 * 1024 * 1024;

	private static boolean enabled() {
		ClientSettings settings = AppConfig2.getSetting();
		return settings != null && (settings.printXpushLog || settings.printXlocLog);
	}

	public static void debug(String message) {
		if (enabled()) {
			Log.d(TAG, message);
		}
	}

	public static void info(String message) {
		if (enabled()) {
			Log.i(TAG, message);
		}
	}

	public static void log(String message) {
		if (enabled()) {
			Log.i(TAG, message);
		}
	}

	public static void trace(String message) {
		if (enabled()) {
			Log.v(TAG, message);
		}
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	/** Prints a location message when location logging is on. */
	public static void printLog(String message) {
		ClientSettings settings = AppConfig2.getSetting();
		if (settings != null && settings.printXlocLog) {
			Log.i(TAG, message);
		}
	}

	/** The file writeLog appends to. */
	public static String getLogFilePath() {
		return AppConfig2.getFileRootPath() + "data/tmp/xlocLog.txt";
	}

	/** Appends a time-stamped line to the location log file when location logging is on. */
	public static synchronized void writeLog(String message) {
		ClientSettings settings = AppConfig2.getSetting();
		if (settings == null || !settings.printXlocLog) {
			return;
		}
		File file = new File(getLogFilePath());
		FileOutputStream out = null;
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			if (file.length() > MAX_LOG_SIZE) {
				file.delete();
			}
			out = new FileOutputStream(file, true);
			String line = AppUtil.getTimeString(System.currentTimeMillis()) + "   " + message + "\r\n";
			out.write(line.getBytes("UTF-8"));
		} catch (IOException e) {
			Log.e(TAG, "writeLog " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
