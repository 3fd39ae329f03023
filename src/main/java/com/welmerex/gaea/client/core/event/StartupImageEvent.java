package com.welmerex.gaea.client.core.event;

/**
 * Hands the startup image to the data manager (code 77).
 */
public class StartupImageEvent extends ActionEvent {
	public StartupImageEvent() {
		super(77);
	}
}
