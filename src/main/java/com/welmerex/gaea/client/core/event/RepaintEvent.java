package com.welmerex.gaea.client.core.event;

/**
 * Asks the canvas to repaint a popup.
 */
public class RepaintEvent extends BackPressEvent {
}
