package com.welmerex.gaea.client.core.event;

/**
 * A handwriting stroke starts.
 */
public class PenDownEvent extends ActionEvent {
	public TouchTarget callback = new TouchTarget();
	public int x;
	public int y;
}
