package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.activity.MarkerInfo;

import org.mozilla.javascript.ScriptableObject;

/**
 * A point found by a map search, as the map's marker callback gets it: name, address, category
 * and position.
 */
public class JSMapMark extends ScriptableObject {

	private static final long serialVersionUID = -8473412232207931357L;

	private MarkerInfo info_;

	public void setMarkInfo(MarkerInfo info) {
		this.info_ = info;
	}

	public String jsGet_name() {
		return info_ != null ? info_.name : null;
	}

	public String jsGet_address() {
		return info_ != null ? info_.address : null;
	}

	public String jsGet_category() {
		return info_ != null ? info_.category : null;
	}

	public double jsGet_longitude() {
		return info_ != null ? info_.longitude : 0;
	}

	public double jsGet_latitude() {
		return info_ != null ? info_.latitude : 0;
	}

	@Override
	public String getClassName() {
		return "JSMapMark";
	}
}
