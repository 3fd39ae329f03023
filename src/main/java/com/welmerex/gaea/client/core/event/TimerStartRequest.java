package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.FormItemView;

/**
 * Asks for a timer of a view to start.
 */
public class TimerStartRequest extends ActionEvent {
	public int interval;
	public FormItemView listener;
	public int timerId;
}
