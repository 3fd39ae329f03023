package com.welmerex.gaea.client.core.event;

/**
 * Which timers a KillTask stops.
 */
public class KillPolicy {
	public static final int KILLTIMELEVEL_KILLALLNORMALTIME = 1;
	public static final int KILLTIMELEVEL_KILLTIMEBYIDONLY = 2;
}
