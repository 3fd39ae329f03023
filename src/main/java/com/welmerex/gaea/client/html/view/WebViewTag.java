package com.welmerex.gaea.client.html.view;

/**
 * Tag set on a web view shown by a ScreenView: it records the screen and whether the screen was
 * in native editing mode when the web view came up.
 */
class WebViewTag {
	final ScreenView owner;
	boolean nativeMode;

	WebViewTag(ScreenView owner) {
		this.owner = owner;
	}
}
