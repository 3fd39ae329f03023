package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Rect2;

/**
 * One item of a zoom view, with the rectangle it is drawn in; the zoom animation moves it.
 */
public class ZoomItem {
	public Rect2 rect = new Rect2();
}
