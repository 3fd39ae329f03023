package com.welmerex.gaea.client.core.event;

/**
 * A message posted to a view.
 */
public class PostMessageEvent extends ActionEvent {
}
