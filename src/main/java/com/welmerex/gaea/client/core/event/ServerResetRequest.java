package com.welmerex.gaea.client.core.event;

/**
 * Asks the logic manager to reset the gateway server settings.
 */
public class ServerResetRequest extends ActionEvent {
}
