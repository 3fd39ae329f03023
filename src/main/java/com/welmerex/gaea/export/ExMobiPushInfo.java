package com.welmerex.gaea.export;

/**
 * A push message that the host hands to the engine: its id, type and content.
 */
public class ExMobiPushInfo {
	public String id;
	public String type;
	public String message;
}
