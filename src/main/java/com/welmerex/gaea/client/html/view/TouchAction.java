package com.welmerex.gaea.client.html.view;

/**
 * What a press on a hand-signature field hit: nothing, the field, or its delete button.
 */
enum TouchAction {
	NOCLICK, VIEWRC, DELBUTTONRC
}
