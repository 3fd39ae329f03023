package com.welmerex.gaea.client.core.event;

/**
 * Asks a view, or the page, to relayout and repaint.
 */
public class RedrawRequest extends BackPressEvent {
}
