package com.welmerex.gaea.client.core.event;

/**
 * A file request of the logic manager.
 */
public class FileRequest extends ActionEvent {

}
