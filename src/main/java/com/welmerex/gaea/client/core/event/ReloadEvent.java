package com.welmerex.gaea.client.core.event;

/**
 * Asks a page to reload.
 */
public class ReloadEvent extends ActionEvent {
}
