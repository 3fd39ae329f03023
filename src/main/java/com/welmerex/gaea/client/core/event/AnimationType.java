package com.welmerex.gaea.client.core.event;

/**
 * The animations a page can open with.
 */
public class AnimationType {
	public static final int SWITCH_FADEIN = 1;
	public static final int SWITCH_SLIDEBOTTOM = 2;
	public static final int SWITCH_SLIDELEFT = 3;
	public static final int SWITCH_SLIDERIGHT = 4;
	public static final int SWITCH_SLIDETOP = 5;
	public static final int SWITCH_ZOOM = 6;
}
