package com.welmerex.gaea.client.core.event;

/**
 * An app-level lifecycle step the page manager (code 52) hands to the view manager.
 */
public class AppLifecycleEvent extends ActionEvent {
	public AppLifecycleEvent() {
		super(52);
	}
}
