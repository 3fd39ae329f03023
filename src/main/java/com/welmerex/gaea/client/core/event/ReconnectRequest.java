package com.welmerex.gaea.client.core.event;

/**
 * Asks the logic manager to reconnect to the gateway.
 */
public class ReconnectRequest extends ActionEvent {

}
