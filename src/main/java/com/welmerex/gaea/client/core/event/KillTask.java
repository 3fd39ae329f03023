package com.welmerex.gaea.client.core.event;

/**
 * Asks the page manager (code 56) to stop the timers the policy names.
 */
public class KillTask extends ActionEvent {
	public int timerId;
	public int policy;

	public KillTask() {
		super(56);
	}

	public KillTask(int timerId, int policy) {
		super(56);
		this.timerId = timerId;
		this.policy = policy;
	}
}
