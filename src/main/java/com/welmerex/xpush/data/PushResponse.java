package com.welmerex.xpush.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The answer of the push server to one http request: the status (-1 when no answer came), the
 * headers with lower-case names, and the body text.
 */
public class PushResponse {
	public int status = -1;
	public Map<String, String> headers = new HashMap<String, String>();
	public String body = "";
}
