package com.welmerex.gaea.client.html;

/**
 * How a page group opens its side pages: push moves the main page aside, pop lays the side page
 * over the main page and suspends it.
 */
public enum OpenMode {
	push, pop
}
