package com.welmerex.gaea.client.html;

/**
 * The map SDK whose view the current page shows.
 */
public enum MapEngine {
	BaiduMap, GaoDeMap
}
