package com.welmerex.gaea.client.core.event;

/**
 * The animations a page can close with. A value is the one pages keep in closeAnimation, in the
 * order of the closepagemanner setting (PageCloseAnimation).
 */
public enum CloseAnimType {
	SWITCH_SLIDERIGHT(0), SWITCH_SLIDELEFT(1), SWITCH_SLIDETOP(2), SWITCH_SLIDEBOTTOM(3), SWITCH_FADEOUT(4),
	SWITCH_ZOOM(5);

	public final int value;

	CloseAnimType(int value) {
		this.value = value;
	}
}
