package com.welmerex.gaea.client.util;

/** Text encodings a page or response may declare: UTF-8, or the local ANSI code page (GBK, GB2312). */
public class CharsetType {
	public static final int CHARSET_UTF8 = 0;
	public static final int CHARSET_ANSI = 1;
}
