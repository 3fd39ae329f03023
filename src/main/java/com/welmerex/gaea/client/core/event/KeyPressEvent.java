package com.welmerex.gaea.client.core.event;

/**
 * A key press handed to a view.
 */
public class KeyPressEvent extends ActionEvent {
}
