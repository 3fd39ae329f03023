package com.welmerex.gaea.client.core.event;

/**
 * A service answer the data manager hands to the logic manager.
 */
public class ServiceEvent extends ActionEvent {
	public ServiceEvent() {
		super(114);
	}
}
