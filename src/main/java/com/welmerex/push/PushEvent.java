package com.welmerex.push;

import org.mozilla.javascript.Function;

/**
 * The script callbacks of a page's TCP push client (by function name and as Function objects),
 * and the delay between two polls of the connection.
 */
public class PushEvent {
	/** Milliseconds between two polls of the push connection. */
	public static int HEARBEAT_FREQUENCY = 30000;

	public static String INITPUSHCLIENT_CALLBACK;
	public static Function INITPUSHCLIENT_FUNCTION;
	public static String RECV_SERVERMSG_CALLBACK;
	public static Function RECV_SERVERMSG_FUNCTION;
	public static String SENDMSG_CALLBACK;
	public static Function SENDMSG_FUNCTION;
	public static String STOPPUSHCLIENT_CALLBACK;
	public static Function STOPPUSHCLIENT_FUNCTION;
}
