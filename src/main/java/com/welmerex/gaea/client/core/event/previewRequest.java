package com.welmerex.gaea.client.core.event;

/**
 * Asks for a preview of a form's file.
 */
public class previewRequest extends ActionEvent {
	public AppLaunchRequest formRequest;
	public Object pageUrl;
	public boolean standalone;
}
