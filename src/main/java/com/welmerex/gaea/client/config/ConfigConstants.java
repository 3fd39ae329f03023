package com.welmerex.gaea.client.config;

/** Fixed values of app configuration. */
public class ConfigConstants {
	/** App type of the client's own system pages (sys:). */
	public static final int SYSTEM_APP_TYPE = 1;
}
