package com.welmerex.xloc.service;

/**
 * Why a location request failed, as a ResponseHandler reports it.
 */
public class ErrorCode {
	public static final int NONE = 0;
	public static final int TIMEOUT = 1;
	public static final int UNKNOWN_HOST = 2;
	public static final int STATUS_ERROR = 3;
	public static final int RUNTIME_ERROR = 4;
}
