package com.welmerex.gaea.client.common;

/** How a page lays out its sizes; views outside any page use the default. */
public class DisplayMode {
	/** Sizes as the page gives them, scaled to the screen. */
	public static final int DEFAULT = 0;
}
