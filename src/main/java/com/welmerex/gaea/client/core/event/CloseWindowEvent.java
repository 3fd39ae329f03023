package com.welmerex.gaea.client.core.event;

/**
 * Asks the page manager (code 71) to close the windows of a name.
 */
public class CloseWindowEvent extends ActionEvent {
	/** The target name of the pages to close. */
	public String targetName;

	public CloseWindowEvent() {
		super(71);
	}
}
