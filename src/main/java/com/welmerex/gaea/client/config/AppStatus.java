package com.welmerex.gaea.client.config;

/** Install state of an app in the app list, from comparing local and server versions. */
public class AppStatus {
	/** Offered by the server, not installed. */
	public static final int NOTSETUP = 0;
	/** Installed, same version as the server's. */
	public static final int SETUPED = 1;
	/** Installed, the server has a newer version. */
	public static final int NEEDUPDATE = 2;
	/** Installed, newer than the server's version. */
	public static final int HIGHVERSION = 3;
	/** Installed locally only; the server does not list it. */
	public static final int LOCALSETUPED = 4;
}
