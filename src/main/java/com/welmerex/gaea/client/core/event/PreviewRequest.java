package com.welmerex.gaea.client.core.event;

/**
 * Asks the logic manager for a file preview.
 */
public class PreviewRequest extends ActionEvent {

}
