package com.welmerex.gaea.client.core.event;

/**
 * Reports a login for the data manager (code 73).
 */
public class LoginEvent extends ActionEvent {
	public Object arg1;
	public Object arg2;
	public Object arg3;
	public String ec;
	public boolean isLocal;
	public String msisdn;
	public String name;

	public LoginEvent() {
		super(73);
	}
}
