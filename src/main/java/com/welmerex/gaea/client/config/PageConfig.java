package com.welmerex.gaea.client.config;

import com.welmerex.gaea.client.view.ViewStyle;

import java.util.ArrayList;

/**
 * A page theme read from a theme file: its description (id, name, vendor...), the page
 * background colour and the style rule of each kind of view.
 */
public class PageConfig {
	public String id = "";
	public String name = "";
	public String description = "";
	public String vendor = "";
	public String email = "";
	public String url = "";
	public String date = "";
	public String backgroundColor = "";
	/** The ViewStyle rules of the theme. */
	public ArrayList styles = new ArrayList();

	/** A copy whose rules are copies too, so changing it leaves this theme as it was. */
	public PageConfig copy() {
		PageConfig config = new PageConfig();
		config.id = id;
		config.name = name;
		config.description = description;
		config.vendor = vendor;
		config.email = email;
		config.url = url;
		config.date = date;
		config.backgroundColor = backgroundColor;
		for (int i = 0; i < styles.size(); i++) {
			config.styles.add(((ViewStyle) styles.get(i)).copy());
		}
		return config;
	}
}
