package com.welmerex.gaea.client.html.node;

import java.util.HashMap;

/**
 * The numeric tag types of page elements and their tag names. The codes agree with those that
 * StyleManager, BlockView and the views compare against (1 html, 3 body, 4 div, 45 text ...).
 */
public class TagTypes {

	/** Type of a tag the engine does not know. */
	public static final int UNKNOWN = 0;
	/** Type of a text node; its text is kept in attribute 201. */
	public static final int TEXT = 45;

	private static final HashMap<String, Integer> typesByName = new HashMap<String, Integer>();
	private static final HashMap<Integer, String> namesByType = new HashMap<Integer, String>();

	static {
		add(1, "html");
		add(2, "head");
		add(3, "body");
		add(4, "div");
		add(8, "table");
		add(13, "form");
		add(14, "header");
		add(15, "footer");
		add(16, "menubar");
		add(18, "scroll");
		add(21, "p");
		add(22, "leftcontainer");
		add(23, "rightcontainer");
		add(26, "item");
		add(29, "fix");
		add(31, "dialog");
		add(32, "page");
		add(33, "ediv");
		add(35, "title");
		add(37, "font");
		add(44, "a");
		add(TEXT, "#text");
		add(51, "input");
		add(53, "hr");
		add(54, "option");
		add(55, "select");
		add(56, "eselect");
		add(57, "textarea");
		add(68, "handsign");
		add(71, "tree");
		add(73, "fileset");
		add(76, "contextmenu");
		add(80, "button");
		add(84, "br");
		add(87, "script");
		add(88, "style");
		add(89, "link");
		add(95, "titlebar");
		add(100, "autocompletetext");
		add(116, "filebrowser");
		add(117, "listitem");
		add(120, "switch");
		add(123, "grid");
		add(124, "tabbar");
		add(127, "toggle");
		add(134, "refresh");
		add(137, "record");
		add(139, "download");
		add(141, "box");
		add(142, "span");
		add(143, "efont");
		add(144, "slider");
		add(145, "pattern");
		add(146, "indexbar");
		add(148, "zipfilepreview");
		add(150, "imlist");
		add(151, "tabbarmenu");
		add(152, "sidemenu");
		add(153, "maparea");
		add(154, "imchat");
		add(160, "img");
		add(161, "marquee");
		add(162, "webview");
		add(163, "chart");
		add(164, "map");
		add(165, "carousel");
		add(166, "list");
		add(167, "gps");
		add(168, "gif");
		add(169, "imagemap");
		add(170, "signature");
		add(171, "columnchart");
		add(172, "pullrefresh");
		add(173, "meta");
		add(174, "report");
		// The file browser page (FileBrowserHtmlBuilder) writes its path bar and its rows under these names.
		typesByName.put("filebrowserselect", Integer.valueOf(116));
		typesByName.put("filebrowseritem", Integer.valueOf(73));
	}

	private static void add(int type, String name) {
		typesByName.put(name, Integer.valueOf(type));
		namesByType.put(Integer.valueOf(type), name);
	}

	/** The type of a tag name, case-insensitively; UNKNOWN for a name not in the table. */
	public static int typeOf(String tagName) {
		if (tagName == null) {
			return UNKNOWN;
		}
		Integer type = typesByName.get(tagName.toLowerCase());
		return type == null ? UNKNOWN : type.intValue();
	}

	/** The tag name of a type, or "" when the type has none. */
	public static String getTagName(int type) {
		String name = namesByType.get(Integer.valueOf(type));
		return name == null ? "" : name;
	}

	/** The tag name that views of this type are registered under in the page's tag map. */
	public static String nameOf(int type) {
		return getTagName(type);
	}

	/** The type name that style rules are keyed by; "unknown" for a type with no name. */
	public static String getTypeName(int type) {
		String name = namesByType.get(Integer.valueOf(type));
		return name == null ? "unknown" : name;
	}

	/** Block types that lay out child views. */
	public static boolean isContainer(int type) {
		switch (type) {
		case 1:
		case 3:
		case 4:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 13:
		case 14:
		case 15:
		case 18:
		case 19:
		case 22:
		case 23:
		case 26:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
			return true;
		}
		return false;
	}

	/** Blocks that take the press themselves when none of their children handles it. */
	public static boolean isClickable(int type) {
		switch (type) {
		case 4:
		case 9:
		case 10:
		case 29:
		case 31:
		case 33:
			return true;
		}
		return false;
	}

	/** Types whose height follows their content even when the style sets one. */
	public static boolean hasAutoHeight(int type) {
		switch (type) {
		case 21:
		case 37:
		case 44:
		case TEXT:
		case 84:
		case 143:
			return true;
		}
		return false;
	}

	/** Bars that stay docked at an edge of their container instead of moving with its content. */
	public static boolean isDockedType(int type) {
		switch (type) {
		case 14:
		case 15:
		case 16:
		case 28:
		case 30:
		case 35:
		case 95:
		case 124:
		case 151:
			return true;
		}
		return false;
	}

	/** Views laid over the content that take touches before it (fixed and dialog blocks and bars). */
	public static boolean isFloatingType(int type) {
		return type == 29 || type == 31 || isDockedType(type);
	}

	/** Form input controls, which size themselves rather than taking a list row's height. */
	public static boolean isFormControl(int type) {
		switch (type) {
		case 51:
		case 52:
		case 55:
		case 56:
		case 57:
		case 68:
		case 73:
		case 80:
		case 100:
		case 120:
		case 127:
		case 137:
		case 144:
			return true;
		}
		return false;
	}
}
