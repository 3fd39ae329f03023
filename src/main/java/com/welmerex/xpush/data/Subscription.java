package com.welmerex.xpush.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A push service a user subscribes to: its id, name and address, and a list of parameter maps.
 */
public class Subscription {
	public String id = "";
	public String name = "";
	public String address = "";
	public List params = new ArrayList();
}
