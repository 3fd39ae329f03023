package com.welmerex.gaea.client.html.activity;

/**
 * The page close transitions that the setting closepagemanner names.
 */
public enum PageCloseAnimation {
	slideright, slideleft, slidetop, slidebottom, fadeout, zoom
}
