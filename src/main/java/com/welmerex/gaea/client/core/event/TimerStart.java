package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.Marquee;

/**
 * Starts a timer of a view.
 */
public class TimerStart extends ActionEvent {
	public int interval;
	public Marquee owner;
	public int timerId;
}
