package com.welmerex.gaea.client.html.view;

/**
 * How a block treats content that overflows its bounds (the spelling follows the page attribute).
 */
public enum OverflowMode {
	OVERFLOW_VISIABLE
}
