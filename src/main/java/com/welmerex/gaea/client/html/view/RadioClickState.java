package com.welmerex.gaea.client.html.view;

/**
 * What a press on a radio input turned into: nothing, a click, or a drag.
 */
enum RadioClickState {
	NOCLICK, ONCLICK, PENMOVE
}
