package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The contact group a contact belongs to: id, name and whether it is a system group.
 */
public class JSVcardGroupInfoValue extends ScriptableObject {

	private static final long serialVersionUID = 3791203306436126853L;

	private String id_;
	private String name_;
	private boolean isSystem_;

	public String jsGet_id() {
		return id_;
	}

	public void jsSet_id(String value) {
		this.id_ = value;
	}

	public String jsGet_name() {
		return name_;
	}

	public void jsSet_name(String value) {
		this.name_ = value;
	}

	public boolean jsGet_isSystem() {
		return isSystem_;
	}

	public void jsSet_isSystem(boolean value) {
		this.isSystem_ = value;
	}

	@Override
	public String getClassName() {
		return "JSVcardGroupInfoValue";
	}
}
