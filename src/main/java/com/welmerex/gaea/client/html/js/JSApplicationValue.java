package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.config.AppConfig2;

import org.mozilla.javascript.ScriptableObject;

/**
 * An installed application's configuration as getApplicationInfo hands it to script.
 */
public class JSApplicationValue extends ScriptableObject {

	private static final long serialVersionUID = 8530233064925946542L;

	/** The configuration read from the application's config.xml. */
	public AppConfig2 info_;

	public String jsGet_appid() {
		return info_.appId;
	}

	public String jsGet_name() {
		return info_.appName;
	}

	public String jsGet_version() {
		return info_.version;
	}

	public String jsGet_description() {
		return info_.description;
	}

	public String jsGet_icon() {
		return info_.iconPath;
	}

	@Override
	public String getClassName() {
		return "JSApplicationValue";
	}
}
