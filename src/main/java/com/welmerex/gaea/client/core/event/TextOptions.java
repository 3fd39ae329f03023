package com.welmerex.gaea.client.core.event;

import java.util.HashMap;

/**
 * How a text is laid out in lines.
 */
public class TextOptions {
	public int lineCount;
	public HashMap<String,String> lines = new HashMap<String,String>();
}
