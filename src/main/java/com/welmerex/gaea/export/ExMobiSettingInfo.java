package com.welmerex.gaea.export;

import java.util.HashMap;

/**
 * How the host sets the engine up: the gateway's address and ports, the client id, the device
 * type, the activity to return to, the cache time and the keys of the sharing services.
 */
public class ExMobiSettingInfo {
	public String ip;
	public String port;
	public String sslPort;
	public boolean isSsl;
	public boolean isPad;
	public String clientid;
	public String rootActivityName;
	public int cacheTime;
	public HashMap<String, String> exmobiKeyInfos;
}
