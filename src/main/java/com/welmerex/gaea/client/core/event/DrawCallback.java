package com.welmerex.gaea.client.core.event;

/**
 * Drawing state for the views that draw through a draw callback.
 */
public class DrawCallback extends Callback {
}
