package com.welmerex.gaea.client.html.view;

/**
 * What a press on an image element turned into: nothing, a click, a drag of the page, or the element's action being run.
 */
enum ImageClickState {
	NOCLICK, ONCLICK, BODYMOVE, EXECACTION
}
