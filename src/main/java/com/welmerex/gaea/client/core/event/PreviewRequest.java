package com.welmerex.gaea.client.core.event;

/**
 * Asks the data manager for the preview of a file a form or link names.
 */
public class PreviewRequest extends ActionEvent {
	public AppLaunchRequest formRequest;
	public String pageUrl;
	public boolean standalone;
}
