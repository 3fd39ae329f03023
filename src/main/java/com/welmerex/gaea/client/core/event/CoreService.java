package com.welmerex.gaea.client.core.event;

/**
 * Tells the logic manager (code 69) how a connect attempt to the gateway ended.
 */
public class CoreService extends ActionEvent {


	public CoreService() {
		super(69);
	}
}
