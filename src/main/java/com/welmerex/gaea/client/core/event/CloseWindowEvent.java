package com.welmerex.gaea.client.core.event;

/**
 * Asks the page manager (code 71) to close the windows of a name.
 */
public class CloseWindowEvent extends ActionEvent {
	public Object windowName;

	public CloseWindowEvent() {
		super(71);
	}
}
