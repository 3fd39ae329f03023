package be.mirenia.swiftp;

import android.content.Context;

import java.io.File;

/**
 * State shared by the FTP screens and the server: the application context, the folder the server
 * shares, and the last start-up error.
 */
public class Globals {
	private static Context appContext;
	private static File rootDir;
	private static String lastError;

	public static Context getAppContext() {
		return appContext;
	}

	public static void setAppContext(Context context) {
		appContext = context;
	}

	/** The folder FTP clients see as "/". */
	public static File getRootDir() {
		return rootDir;
	}

	public static void setRootDir(File dir) {
		rootDir = dir;
	}

	/** Why the server last failed to start, or null. */
	public static String getLastError() {
		return lastError;
	}

	public static void setLastError(String error) {
		lastError = error;
	}
}
