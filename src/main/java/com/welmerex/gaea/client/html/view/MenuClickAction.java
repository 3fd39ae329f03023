package com.welmerex.gaea.client.html.view;

/**
 * The action a release on a menu bar decided, carried out afterwards (the names keep the page
 * engine's spelling).
 */
enum MenuClickAction {
	NOCLICK, BODYPENMOVE, BINDPAGESHAOW, SHOWPOPMENU, HIDEPOPMENU, HIDECURRENTMENU, EXECACION,
	EXECACTIONMENU
}
