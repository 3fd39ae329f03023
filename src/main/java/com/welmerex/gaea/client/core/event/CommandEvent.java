package com.welmerex.gaea.client.core.event;

/**
 * A command answer from a connection channel for the connection module (code 48).
 */
public class CommandEvent extends ActionEvent {
	public int channel;
	public int command;
	public int msgType;
	public int requestId;
	public int type;

	public CommandEvent() {
		super(48);
	}
}
