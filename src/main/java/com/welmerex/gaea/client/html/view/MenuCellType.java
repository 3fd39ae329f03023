package com.welmerex.gaea.client.html.view;

/**
 * What a menu bar cell shows: its icon, its text, or both.
 */
enum MenuCellType {
	MENUCELLTYPE_IMAGE, MENUCELLTYPE_TEXT, MENUCELLTYPE_MIX
}
