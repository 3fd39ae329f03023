package com.welmerex.gaea.client.core.event;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A push action of the logic manager.
 */
public class PushRequest extends ActionEvent {
	/** What the push module is asked to do (1 get channels ... 10 open a push page). */
	public int action;
	/** The push channels of a subscribe or unsubscribe. */
	public ArrayList<String> channels;
	/** The other form fields of a subscribe, by name. */
	public HashMap<String, String> customInfo;
	public String channelId;
	public String docId;
}
