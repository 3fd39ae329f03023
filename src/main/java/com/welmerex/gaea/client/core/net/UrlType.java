package com.welmerex.gaea.client.core.net;

/**
 * What a link on a page leads to, as UrlActions.resolveUrlType reads it from the url's prefix.
 */
public enum UrlType {
	URL_HTTP, URL_FILE, URL_LOCALRES, URL_SCRIPT, URL_JAVASCRIPT, URL_OPENFILE, URL_POPCONTEXTMENU,
	URL_SERVERSCRIPT, URL_DOWNLOADSCRIPT, URL_PREVIEWSCRIPT, URL_SIGNATURE, URL_SIGNPREVIEW
}
