package com.welmerex.gaea.client.core.event;

/**
 * A state change of the client (code 3); state 6 shuts the connections down.
 */
public class StateEvent extends ActionEvent {
	public int state;

	public StateEvent() {
		super(3);
	}

	public StateEvent(int state) {
		super(3);
		this.state = state;
	}
}
