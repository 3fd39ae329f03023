package com.welmerex.gaea.client.core.event;

/**
 * A delayed action the data manager schedules.
 */
public class DelayEvent extends ActionEvent {
	public boolean blocking;
	public int timeoutMs;
	public int type;
}
