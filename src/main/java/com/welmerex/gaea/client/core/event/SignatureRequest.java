package com.welmerex.gaea.client.core.event;

import java.util.HashMap;

/**
 * Asks for a signature page.
 */
public class SignatureRequest extends ActionEvent {
	public String charset;
	public HashMap<String,String> extras = new HashMap<String,String>();
	public String filePath;
	public AppLaunchRequest formRequest;
	public boolean preview;
	public boolean standalone;
}
