package com.welmerex.gaea.client.core.event;

/**
 * The animations a page can close with.
 */
public class CloseAnimType {
	public static final int SWITCH_FADEOUT = 1;
	public static final int SWITCH_SLIDEBOTTOM = 2;
	public static final int SWITCH_SLIDELEFT = 3;
	public static final int SWITCH_SLIDERIGHT = 4;
	public static final int SWITCH_SLIDETOP = 5;
	public static final int SWITCH_ZOOM = 6;
}
