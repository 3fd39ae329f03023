package com.welmerex.gaea.client.html.view;

/**
 * What a press on an image map turned into: nothing, a click on an area, or a drag of the page.
 */
enum ImageMapClickState {
	NOCLICK, ONCLICK, BODYMOVE
}
