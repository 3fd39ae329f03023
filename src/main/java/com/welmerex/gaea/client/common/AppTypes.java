package com.welmerex.gaea.client.common;

/** App types of a page's app; pages outside any app stack get the default. */
public class AppTypes {
	/** An ordinary installed app (not one of the client's system pages). */
	public static final int defaultType = 0;
}
