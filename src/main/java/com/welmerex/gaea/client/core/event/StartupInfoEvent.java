package com.welmerex.gaea.client.core.event;

/**
 * Hands the startup information to the data manager (code 117).
 */
public class StartupInfoEvent extends ActionEvent {
	public StartupInfoEvent() {
		super(117);
	}
}
