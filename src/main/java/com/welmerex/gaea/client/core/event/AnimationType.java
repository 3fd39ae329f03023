package com.welmerex.gaea.client.core.event;

/**
 * The animations a page can open with. A value is the one pages keep in openAnimation and
 * switchType, in the order of the openpagemanner setting (PageOpenAnimation).
 */
public enum AnimationType {
	SWITCH_SLIDELEFT(0), SWITCH_SLIDERIGHT(1), SWITCH_SLIDETOP(2), SWITCH_SLIDEBOTTOM(3), SWITCH_FADEIN(4),
	SWITCH_ZOOM(5);

	public final int value;

	AnimationType(int value) {
		this.value = value;
	}
}
