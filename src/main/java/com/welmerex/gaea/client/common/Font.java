package com.welmerex.gaea.client.common;

import com.welmerex.gaea.client.config.TextStyle;

/** A text style as handed out by the shared font cache (StringResources). */
public class Font extends TextStyle {

	public Font(int flags, int size) {
		super(flags, size);
	}
}
