package com.welmerex.gaea.client.html.view;

/**
 * Which corners of a menu cell are rounded: the side or corner of the menu the cell sits on.
 */
public enum MenuCorner {
	LEFT, RIGHT, TOP, BOTTOM, LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM
}
