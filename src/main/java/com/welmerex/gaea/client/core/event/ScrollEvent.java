package com.welmerex.gaea.client.core.event;

/**
 * A scroll handed to a view.
 */
public class ScrollEvent extends ActionEvent {
}
