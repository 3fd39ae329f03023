package com.welmerex.gaea.client.core.event;

/**
 * The arguments a page was opened with.
 */
public class OpenArgsEvent extends ActionEvent {
	/** The argument text the script passed to the app. */
	public String args;
}
