package com.welmerex.gaea.client.core.event;

/**
 * A command for the current stack (page manager code 72).
 */
public class PageCommandEvent extends ActionEvent {
	public PageCommandEvent() {
		super(72);
	}
}
