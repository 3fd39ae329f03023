package com.welmerex.gaea.client.html.view;

/**
 * What a press on a time field hit: nothing, the field (opens the picker) or its clear icon.
 */
enum TimeClickState {
	NOCLICK, ONCLICK, DELETE
}
