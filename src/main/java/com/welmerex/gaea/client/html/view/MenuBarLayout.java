package com.welmerex.gaea.client.html.view;

/**
 * How a menu bar lays out the sub-items of its popup: in a column or in a row.
 */
enum MenuBarLayout {
	MENUBARLAYOUT_V, MENUBARLAYOUT_H
}
