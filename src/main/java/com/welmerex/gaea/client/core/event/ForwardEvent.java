package com.welmerex.gaea.client.core.event;

/**
 * Hands an event on to the view that should take it.
 */
public class ForwardEvent extends ActionEvent {
}
