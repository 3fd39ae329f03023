package com.welmerex.gaea.client.html;

import java.util.ArrayList;

/**
 * Takes the push messages that reach a page while it is traced. The push receiver hands every
 * push to it first; a push taken while tracing is not handed on to the page's onpush script.
 */
public class SocTracker {
	/** Whether pushes are being traced; while set, a push counts as handled here. */
	public boolean tracing;
	/** The pushes (their JSON text) taken while tracing, oldest first. */
	private final ArrayList<String> pushes = new ArrayList<String>();

	/** Takes one push as the receiver built it (its JSON text); it is kept while tracing. */
	public void handlePush(String json) {
		if (tracing) {
			pushes.add(json);
		}
	}
}
