package com.welmerex.gaea.client.core.event;

/**
 * A handwriting stroke was cancelled.
 */
public class PenCancelEvent extends ActionEvent {
}
