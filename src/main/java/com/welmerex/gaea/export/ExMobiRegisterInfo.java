package com.welmerex.gaea.export;

/**
 * The user the host registers the engine for: name, phone number and enterprise code.
 */
public class ExMobiRegisterInfo {
	public String name;
	public String phone;
	public String ec;
}
