package com.welmerex.gaea.client.core.event;

/**
 * A handwriting stroke ends.
 */
public class PenUpEvent extends ActionEvent {
	public TouchTarget callback = new TouchTarget();
	public int viewX;
	public int viewY;
	public int x;
	public int y;
}
