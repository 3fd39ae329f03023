package com.welmerex.gaea.client.html.activity;

/**
 * The page open transitions that the setting openpagemanner names.
 */
public enum PageOpenAnimation {
	slideleft, slideright, slidetop, slidebottom, fadein, zoom
}
