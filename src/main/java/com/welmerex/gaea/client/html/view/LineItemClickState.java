package com.welmerex.gaea.client.html.view;

/**
 * What a press on a list item hit: nothing, the item, its left icon, its right icon or its check
 * box, or a drag.
 */
enum LineItemClickState {
	NOCLICK, ONCLICK, ICONRC, RICONRC, CHECKBOXRC, PENMOVE
}
