package com.welmerex.gaea.client.core.link;

import java.util.Locale;

/**
 * Sorts the url of a link into the kind of action it asks for, and hands back in the buffer the
 * part the action works on: the script after "javascript:", the target after the
 * download/preview/openfile/signature prefixes, the path of a file: link, or the whole url.
 */
public class LinkParser {
	/** The command that opens the home page. */
	public static String homeAction = "gohome";

	public static LinkType parse(String url, StringBuffer out) {
		String value = url == null ? "" : url.trim();
		String lower = value.toLowerCase(Locale.ENGLISH);
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			out.append(value);
			return LinkType.URL_HTTP;
		}
		if (lower.startsWith("javascript:")) {
			out.append(value.substring(11));
			return LinkType.URL_JAVASCRIPT;
		}
		if (lower.startsWith("download:")) {
			out.append(value.substring(9));
			return LinkType.URL_DOWNLOADSCRIPT;
		}
		if (lower.startsWith("preview:")) {
			out.append(value.substring(8));
			return LinkType.URL_PREVIEWSCRIPT;
		}
		if (lower.startsWith("openfile:")) {
			out.append(value.substring(9));
			return LinkType.URL_OPENFILE;
		}
		if (lower.startsWith("signpreview:")) {
			out.append(value.substring(12));
			return LinkType.URL_SIGNPREVIEW;
		}
		if (lower.startsWith("signature:")) {
			out.append(value.substring(10));
			return LinkType.URL_SIGNATURE;
		}
		if (lower.startsWith("popcontextmenu:")) {
			out.append(value.substring(15));
			return LinkType.URL_POPCONTEXTMENU;
		}
		if (lower.startsWith("file://")) {
			out.append(value.substring(7));
			return LinkType.URL_SYSFILE;
		}
		if (lower.startsWith("file:")) {
			out.append(value.substring(5));
			return LinkType.URL_SYSFILE;
		}
		if (lower.startsWith("openpage:")) {
			out.append(value);
			return LinkType.URL_SYSFILE;
		}
		out.append(value);
		// res:, sys: and relative paths name pages of the app; the rest ("script:...", "tel:",
		// bare commands such as "close") are actions for the logic manager.
		if (lower.startsWith("res:") || lower.startsWith("sys:")) {
			return LinkType.URL_FILE;
		}
		// A call such as "doSave('a')" with no scheme before it is page script, as in
		// UrlActions.resolveUrlType.
		if (!lower.startsWith("/") && !lower.startsWith("\\") && lower.indexOf('(') > 0 && lower.indexOf(')') > 0
				&& (lower.indexOf(':') < 0 || lower.indexOf(':') > lower.indexOf('('))) {
			return LinkType.URL_JAVASCRIPT;
		}
		if (lower.indexOf(':') < 0 && (lower.indexOf('/') >= 0 || lower.indexOf('.') >= 0)) {
			return LinkType.URL_FILE;
		}
		return LinkType.URL_SCRIPT;
	}
}
