package com.welmerex.gaea.client.core.model;

import com.welmerex.gaea.client.core.event.ActionEvent;

/**
 * The image a handwriting sign view produced.
 */
public class ImageResultEvent extends ActionEvent {
	public String path;
	public boolean success;
}
