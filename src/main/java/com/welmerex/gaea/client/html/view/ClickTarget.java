package com.welmerex.gaea.client.html.view;

/**
 * What a press on a scan field hit: nothing, its scan icon, its text, or its clear icon.
 */
enum ClickTarget {
	NOCLICK, LEFTIMGRECT, RIGHTTEXTRECT, DELETEIMGRECT
}
