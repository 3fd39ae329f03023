package com.welmerex.xpush.core;

/**
 * Whether push runs in polling mode (the server answered UDP or POLL to the registration), in
 * which the client asks the server for its messages on a timer.
 */
public class PollState {
	public static boolean active;
}
