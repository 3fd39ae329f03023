package com.welmerex.gaea.client.html.view;

/**
 * Which part of a form control a touch went down on, so that the touch-up runs that part's
 * action.
 */
public enum ClickState {
	NOCLICK, ONCLICK, DELETE, ICONRC, RICONRC, ITEMCLICK, LEFTIMGRECT, RIGHTTEXTRECT, VIEWRC,
	LISTCANCELBTNVIEWRECT, LISTCELLONCLICK, NORMALHIDMENU, NORMLACELLONCLICK, CELLCLICK, PENMOVE,
	BODYPENMOVE, SHOWBINDPAGE
}
