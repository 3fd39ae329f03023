package com.welmerex.gaea.client.html.view;

/**
 * What a press on a check box turned into: nothing, a click, or a click on a check box inside list data.
 */
enum ClickType {
	NOCLICK, ONCLICK, LISTDATAONCLICK
}
