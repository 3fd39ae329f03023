package com.welmerex.xpush.data;

import java.util.List;

/**
 * A push service (papn) as it is sent to the push server: its id, name and address, and its
 * parameters both as given (params) and copied into plain string maps (paramMaps).
 */
public class PapnInfo {
	public String id = "";
	public String name = "";
	public String address = "";
	public List params;
	public List paramMaps;
}
