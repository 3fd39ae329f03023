package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.common.ParamMap;

/**
 * What one HTTP exchange brought back: the status (-1 when nothing came), the reply headers with
 * lowercased names, the body, and the error text the gateway sent along, if any.
 */
public class ConnResult {
	public int status;
	public ParamMap headers;
	public byte[] data;
	public String errorMessage;
}
