package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.html.style.StyleAttributes;

import java.util.ArrayList;

/**
 * One style rule of a theme: the view type it styles, an optional class name (for the named
 * sub-rules of a type), its attributes, and the named sub-rules that a view's class names merge in.
 */
public class ViewStyle {

	public StyleManager manager;
	public int type;
	public String name;
	public StyleAttributes attributes;
	/** The same attributes, under the names the views read them by. */
	public StyleAttributes properties;
	public StyleAttributes style;
	public StyleAttributes styleSheet;
	public StyleAttributes sheet;
	public StyleAttributes css;
	public StyleAttributes config;
	public StyleAttributes defaults;
	public StyleAttributes values;
	public StyleAttributes cssStyle;
	public ArrayList children;

	public ViewStyle(StyleManager manager) {
		this.manager = manager;
		setAttributes(new StyleAttributes());
		this.children = new ArrayList();
	}

	private void setAttributes(StyleAttributes attributes) {
		this.attributes = attributes;
		this.properties = attributes;
		this.style = attributes;
		this.styleSheet = attributes;
		this.sheet = attributes;
		this.css = attributes;
		this.config = attributes;
		this.defaults = attributes;
		this.values = attributes;
		this.cssStyle = attributes;
	}

	/** A copy with its own attribute values; the sub-rules are shared. */
	public ViewStyle copy() {
		ViewStyle copy = new ViewStyle(manager);
		copy.type = type;
		copy.name = name;
		copy.setAttributes(attributes.copy());
		copy.children = new ArrayList(children);
		return copy;
	}
}
