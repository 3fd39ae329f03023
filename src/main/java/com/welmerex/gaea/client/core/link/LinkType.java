package com.welmerex.gaea.client.core.link;

/**
 * The kinds of action a link url asks for, as LinkParser sorts them.
 */
public enum LinkType {
	URL_DOWNLOADSCRIPT, URL_FILE, URL_HTTP, URL_JAVASCRIPT, URL_OPENFILE, URL_POPCONTEXTMENU,
	URL_PREVIEWSCRIPT, URL_SCRIPT, URL_SIGNATURE, URL_SIGNPREVIEW, URL_SYSFILE;
}
