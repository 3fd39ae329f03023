package com.welmerex.gaea.client.html.view;

/**
 * Click state of a BlockView: which part of the block, if any, the current press belongs to.
 */
enum ClickMode {
	NOCLICK
}
