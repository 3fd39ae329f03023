package com.welmerex.gaea.client.html.view;

/**
 * The transition used when a container slides from one sub-item to the next; the names are the
 * attribute values.
 */
public enum SlideMode {
	none, slideright, slideleft, slidedown, slideup, zoom
}
