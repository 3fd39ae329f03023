package com.welmerex.gaea.client.core.event;

/**
 * A push action of the logic manager.
 */
public class PushRequest extends ActionEvent {

}
