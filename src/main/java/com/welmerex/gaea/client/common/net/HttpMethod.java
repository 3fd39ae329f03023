package com.welmerex.gaea.client.common.net;

/**
 * Request method codes of session and net requests. POST is the code that form-style requests
 * with parameters use (3, as the chart views send it).
 */
public class HttpMethod {
	public static final int POST = 3;
}
