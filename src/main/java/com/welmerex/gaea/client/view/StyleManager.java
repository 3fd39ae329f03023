/*
 * Holds the integer-coded style rules that give views their look. buildDefaultStyles fills a
 * default PageConfig with one ViewStyle per type, and reset then derives an active copy with
 * narrower padding. loadThemeConfig and applyAttributes lay theme XML over a page's PageConfig.
 * Theme element names and view types both become the same type codes, through typeCodeForTag and
 * getElementType. findStyleRule answers lookups from the page's own config, merging named child
 * rules picked by class names, and otherwise falls back to the defaults. reset must run before
 * getActiveConfig, and because buildDefaultStyles only appends, reset clears the list first.
 */
package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.PageConfig;
import com.welmerex.gaea.client.config.xml.SettingLoader;
import com.welmerex.gaea.client.config.xml.XmlNode;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.listener.PageStack;
import com.welmerex.gaea.client.html.style.StyleAttributes;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.NumberUtil;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Normally reached through getInstance, but the constructor is public. Any separately made manager
 * keeps its own default and active configs, and the rules it builds are tied to it through
 * ViewStyle(this).
 */
public class StyleManager {
	
	/**
	 * Created on the first getInstance call and returned by every later one; nothing in this class
	 * sets it back to null.
	 */
	private static StyleManager instance = null;
	
	/**
	 * Filled by buildDefaultStyles. findStyleRule falls back to this list when a page has no rule
	 * of the wanted type, and getDefaultConfig returns defaultConfig.copy() rather than the field.
	 */
	private PageConfig defaultConfig;
	/**
	 * Null until reset runs applyDefaultStyles. getActiveConfig dereferences it, so reset must be
	 * called first.
	 */
	private PageConfig activeConfig;
	
	public StyleManager() {
		
		// Only the empty holder is made here; no rules are added until buildDefaultStyles runs,
		// normally through reset.
		defaultConfig = new PageConfig();
		
	}
	
	/**
	 * Turns a theme element or tag name into the numeric type code that ViewStyle rules carry. The
	 * tests run top to bottom and the first match sets the result. All names except printer are
	 * compared with equalsIgnoreCase, so "Button" and "BUTTON" both give 80; printer is compared
	 * with equals.
	 */
	public static int typeCodeForTag(String tagName) {
		// -1 is the result for null, empty and unrecognised names, and applyAttributes skips any
		// element that yields it.
		int ret = -1;
		// The guard lets callers pass a node name straight in without checking it first.
		if (tagName == null || tagName.length() <= 0) {
			return ret;
		}
		if(tagName.equalsIgnoreCase("button")) {
			ret = 80;
		} else if(tagName.equalsIgnoreCase("text")) {
			ret = 101;
		} else if(tagName.equalsIgnoreCase("record")) {
			ret = 137;
		} else if(tagName.equalsIgnoreCase("checkbox")) {
			ret = 700;
		} else if(tagName.equalsIgnoreCase("radio")) {
			ret = 701;
		} else if(tagName.equalsIgnoreCase("textarea")) {
			ret = 702;
		} else if(tagName.equalsIgnoreCase("date")) {
			ret = 703;
		} else if(tagName.equalsIgnoreCase("time")) {
			ret = 704;
		} else if(tagName.equalsIgnoreCase("alert")) {
			ret = 705;
		} else if(tagName.equalsIgnoreCase("file")) {
			ret = 707;
		} else if(tagName.equalsIgnoreCase("select")) {
			ret = 55;
		} else if(tagName.equalsIgnoreCase("fileset")) {
			ret = 73;
		} else if(tagName.equalsIgnoreCase("toast")) {
			ret = 706;
		} else if(tagName.equalsIgnoreCase("popmenu")) {
			ret = 709;
		}else if(tagName.equalsIgnoreCase("camera")) {
			ret = 708;
		} else if(tagName.equalsIgnoreCase("listitem-two")) {
			ret = 111;
		} else if(tagName.equalsIgnoreCase("listitem-one")) {
			ret = 110;
		} else if(tagName.equalsIgnoreCase("decode")) {
			ret = 102;
		} else if(tagName.equalsIgnoreCase("hwscandecode")) {
			ret = 105;
		} else if(tagName.equals("printer")) {
			ret = 108;
		} else if(tagName.equalsIgnoreCase("eselect")) {
			ret = 56;
		} else if (tagName.equalsIgnoreCase("filebrowser")) {
			ret = 116;
		} else if (tagName.equalsIgnoreCase("tree")) {
			ret = 71;
		} else if (tagName.equalsIgnoreCase("titlebar")) {
			ret = 95;
		} else if (tagName.equalsIgnoreCase("hr")) {
			ret = 53;
		} else if (tagName.equalsIgnoreCase("a")) {
			ret = 44;
		} else if(tagName.equalsIgnoreCase("font")) {
			ret = 37;
		} else if(tagName.equalsIgnoreCase("body")) {
			ret = 3;
		} else if(tagName.equalsIgnoreCase("header")) {
			ret = 14;
		} else if(tagName.equalsIgnoreCase("footer")) {
			ret = 15;
		} else if(tagName.equalsIgnoreCase("div")) {
			ret = 4;
		} else if(tagName.equalsIgnoreCase("ediv")) {
			ret = 33;
		} else if(tagName.equalsIgnoreCase("autocompletetext")) {
			ret = 100;
		} else if(tagName.equalsIgnoreCase("table")) {
			ret = 8;
		} else if(tagName.equalsIgnoreCase("switch")) {
			ret = 120;
		}else if("option".equalsIgnoreCase(tagName)) {
			ret = 54;
		} else if(tagName.equalsIgnoreCase("handsign")) {
			ret = 68;
		} else if(tagName.equalsIgnoreCase("listitem-checkbox")) {
			ret = 126;
		} else if(tagName.equalsIgnoreCase("br")) {
			ret = 84;
		} else if(tagName.equalsIgnoreCase("scroll")) {
			ret = 18;
		} else if(tagName.equalsIgnoreCase("tabbar")) {
			ret = 124;
		} else if(tagName.equalsIgnoreCase("tabbarmenu")) {
			ret = 151;
		} else if(tagName.equalsIgnoreCase("grid")) {
			ret = 123;
		} else if(tagName.equalsIgnoreCase("menubar")) {
			ret = 16;
		} else if (tagName.equalsIgnoreCase("html")) {
			ret = 1;
		} else if(tagName.equalsIgnoreCase("leftcontainer")) {
			ret = 22;
		} else if(tagName.equalsIgnoreCase("rightcontainer")) {
			ret = 23;
		} else if(tagName.equalsIgnoreCase("fix")) {
			ret = 29;
		} else if (tagName.equalsIgnoreCase("dialog")) {
			ret = 31;
		} else if(tagName.equalsIgnoreCase("toggle")) {
			ret = 127;
		} else if(tagName.equalsIgnoreCase("download")) {
			ret = 139;
		}else if(tagName.equalsIgnoreCase("efont")) {
			ret = 143;
		} else if(tagName.equalsIgnoreCase("slider")) {
			ret = 144;
		} else if(tagName.equalsIgnoreCase("pattern")) {
			ret = 145;
		} else if(tagName.equalsIgnoreCase("contextmenu")) {
			ret = 76;
		}  else if(tagName.equalsIgnoreCase("page")) {
			ret = 32;
		} else if(tagName.equalsIgnoreCase("indexbar")) {
			ret = 146;
		} else if (tagName.equalsIgnoreCase("zipfilepreview")) { 
			ret = 148;
		} else if (tagName.equalsIgnoreCase("sidemenu")) { 
			ret = 152;
		} else if (tagName.equalsIgnoreCase("maparea")) { 
			ret = 153;
		}
		// Example: "textarea" returns 702, the same code getElementType gives a view of type 57.
		// That is how a textarea element in a theme reaches such views.
		return ret;
	}
	
	/**
	 * Lazily creates the shared manager. The constructor adds no rules, so a caller must run reset
	 * before findStyleRule can fall back to any default.
	 */
	public static StyleManager getInstance() {
		
		if(instance == null) {
			instance = new StyleManager();
		}
		return instance;
	}
	
	// Copies every attribute into the style; image attributes are wrapped as url(...)
	public static void applyImageUrls(HashMap tagAttrs,StyleAttributes attrs) {
		
		// tagAttrs must not be null. Each key and value is cast to String at the casts below, so a
		// map holding other types fails there with ClassCastException.
		Set tagAttrSet = tagAttrs.entrySet();
		
		Map.Entry tagEntry;
		String tagKey;
		String tagValue;
		
		Iterator tagIterator = tagAttrSet.iterator();
		while(tagIterator.hasNext()) {
			tagEntry = (Map.Entry) tagIterator.next();
			tagKey = (String) tagEntry.getKey();
			tagValue = (String) tagEntry.getValue();
			// Keys are compared ignoring case, but the key is stored in attrs exactly as it
			// appeared in the map.
			if((tagKey.equalsIgnoreCase("overlay")) || 
					(tagKey.equalsIgnoreCase("overlay-click")) ||
					(tagKey.equalsIgnoreCase("background-image")) ||
					(tagKey.equalsIgnoreCase("background-click-image")) ||
					(tagKey.equalsIgnoreCase("button-background-image")) ||
					(tagKey.equalsIgnoreCase("title-overlay")) ||
					(tagKey.equalsIgnoreCase("title-overlay-click")) ||
					(tagKey.equalsIgnoreCase("iconclose")) ||
					(tagKey.equalsIgnoreCase("iconopen")) ||
					(tagKey.equalsIgnoreCase("iconleaf")) ||
					(tagKey.equalsIgnoreCase("icon")) ||
					(tagKey.equalsIgnoreCase("ricon")) ||
					(tagKey.equalsIgnoreCase("clickicon")) ||
					(tagKey.equalsIgnoreCase("clickricon")) ||
					(tagKey.equalsIgnoreCase("title-icon")) ||
					(tagKey.equalsIgnoreCase("title-collapseicon")) ||
					(tagKey.equalsIgnoreCase("title-expandicon")) ||
					(tagKey.equalsIgnoreCase("tab-background-current-image")) ||
					(tagKey.equalsIgnoreCase("tab-background-image"))||
					(tagKey.equalsIgnoreCase("folder_icon"))||
					(tagKey.equalsIgnoreCase("txt_icon"))||
					(tagKey.equalsIgnoreCase("pic_icon"))||
					(tagKey.equalsIgnoreCase("pdf_icon"))||
					(tagKey.equalsIgnoreCase("xls_icon"))||
					(tagKey.equalsIgnoreCase("zip_icon"))||
					(tagKey.equalsIgnoreCase("audio_icon"))||
					(tagKey.equalsIgnoreCase("video_icon"))||
					(tagKey.equalsIgnoreCase("ppt_icon"))||
					(tagKey.equalsIgnoreCase("doc_icon"))||
					(tagKey.equalsIgnoreCase("fileicon"))||
					(tagKey.equalsIgnoreCase("title-icon")) ||
					(tagKey.equalsIgnoreCase("title-collapseicon")) ||
					(tagKey.equalsIgnoreCase("title-expandicon")) ||
					(tagKey.equalsIgnoreCase("tab-background-current-image")) ||
					(tagKey.equalsIgnoreCase("tab-background-image"))||
					(tagKey.equalsIgnoreCase("select-icon"))||
					(tagKey.equalsIgnoreCase("back-icon"))||
					(tagKey.equalsIgnoreCase("left-prompt-icon"))||
					(tagKey.equalsIgnoreCase("right-prompt-icon"))) {
				// Example: icon="a.png" is stored as icon=url(a.png). A key such as color=#333333
				// skips this block and is stored as given.
				StringBuffer buff = new StringBuffer();
				buff.append("url(").append(tagValue).append(")");
				tagValue = buff.toString();
			}
			// Every entry is written, image or not, so this call also serves as the plain
			// attribute copy that applyAttributes uses for theme values.
			attrs.putAttribute(tagKey, tagValue);
		}
	}
	
	// The active configuration is a copy of the defaults with tighter padding and spacing
	private void applyDefaultStyles() {
		
		// The active config starts as a copy of the defaults, so this must run after
		// buildDefaultStyles. With an empty default list, the loop below has nothing to adjust.
		activeConfig = defaultConfig.copy();
		
		int i;
		ViewStyle rule;
		// Each rule is visited once. A type not listed in the switch keeps its values from
		// buildDefaultStyles.
		for(i = 0;i < activeConfig.styles.size();i++) {
			rule = (ViewStyle) activeConfig.styles.get(i);
			switch(rule.type) {
			// Type 84 (br) is set to size 2 in place of the 0dp given in buildDefaultStyles.
			case 84:
				rule.attributes.putAttribute("size", "2");
				break;
			// Type 73 (fileset) loses its vertical margin: "4 4 4 4" from the defaults becomes "0
			// 4 0 4".
			case 73:
				rule.attributes.putAttribute("margin", "0 4 0 4");
				break;
			// Type 80 (button) goes from "12 16 12 16" to "4 16 4 16". Only the vertical padding
			// shrinks.
			case 80:
				rule.attributes.putAttribute("padding", "4 16 4 16");
				break;
			// These ten input-like types (file, date, time, text, autocompletetext, record,
			// decode, camera, select and eselect) all get padding 4 on every side. For example,
			// text goes from "12 8 12 8" to "4 4 4 4", and camera from "4 8 4 8".
			case 707:
			case 703:
			case 704:
			case 101:
			case 100:
			case 137:
			case 102:
			case 708:
			case 55:
			case 56:
				rule.attributes.putAttribute("padding", "4 4 4 4");
				break;
			}
		}
	}
	
	// Maps a view's tag to its style type; input-like tags are refined by their type attribute
	public int getElementType(HtmlView2 view) {
		
		// The result starts as the view's own type and is changed only for types 51, 52, 57 and
		// 117. Every other listed case assigns the value it already holds, and an unlisted type
		// such as 8 leaves the switch unchanged.
		int ret;
		String val;
		
		ret = view.getType();
		switch(ret) {
		case 3:
			ret = 3;
			break;
		case 4:
			ret = 4;
			break;
		case 14:
			ret = 14;
			break;
		case 15:
			ret = 15;
			break;
		case 18:
			ret = 18;
			break;
		case 32:
			ret = 32;
			break;
		case 33:
			ret = 33;
			break;
		case 37:
			ret = 37;
			break;
		case 44:
			ret = 44;
			break;
		case 51:
			// Type 51 is refined by attribute 204 of the view's node, read with an empty default
			// and lower-cased, so "Submit" and "submit" give the same result.
			val = view.getNode().attributes.getAttribute(204, "");
			if(val == "") {
				val = "";
			}
			val = val.toLowerCase();
			// button, reset and submit all share the button rule (80), and password shares the
			// text rule (101). A value matching none of these leaves 51, for which
			// buildDefaultStyles adds no rule.
			if(val.equals("button") || val.equals("reset") || val.equals("submit")) {
				ret = 80;
			} else if(val.equals("text") || val.equals("password")) {
				ret = 101;
			} else if(val.equals("autocompletetext")) {
				ret = 100;
			} else if(val.equals("record")) {
				ret = 137;
			} else if (val.equals("checkbox")) {
				ret = 700;
			} else if (val.equals("radio")) {
				ret = 701;
			} else if (val.equals("file")) {
				ret = 707;
			} else if (val.equals("camera")) {
				ret = 708;
			} else if (val.equals("decode")) {
				ret = 102;
			} else if (val.equals("printer")) {
				ret = 108;
			} else if (val.equals("hwscandecode")) {
				ret = 105;
			}
			break;
		case 52:
			// Type 52 reads the same attribute but does not lower-case it. Only the exact values
			// date and time select 703 or 704; anything else stays 52, which also has no default
			// rule.
			val = view.getNode().attributes.getAttribute(204, "");
			if(val.equals("date")){
				ret = 703;
			}else if(val.equals("time")){
				ret = 704;
			}
			break;
		case 53:
			ret = 53;
			break;
		case 54:
			ret = 54;
			break;
		case 55:
			ret = 55;
			break;
		case 56:
			ret = 56;
			break;
		case 57:
			// Type 57 is the one fixed remap: it becomes 702, the code typeCodeForTag uses for
			// textarea.
			ret = 702;
			break;
		case 71:
			ret = 71;
			break;
		case 76:
			ret = 76;
			break;
		case 84:
			ret = 84;
			break;
		case 95:
			ret = 95;
			break;
		case 117:
			// Type 117 picks a list item code from the same attribute, ignoring case: oneline
			// gives 110 and twoline gives 111. Any other value leaves 117, which has no default
			// rule.
			val = view.getNode().attributes.getAttribute(204, "");
			
			// A null value becomes an empty string so that the equalsIgnoreCase calls below cannot
			// throw.
			if(val == null){
				val = "";
			}
			if(val.equalsIgnoreCase("oneline")) {
				ret = 110;
			}else if(val.equalsIgnoreCase("twoline")) {
				ret = 111;
			} 
			break;
		case 120:
			ret = 120;
			break;
		case 123:
			ret = 123;
			break;
		case 124:
			ret = 124;
			break;
		case 144:
			ret = 144;
			break;
		case 146:
			ret = 146;
			break;
		case 148:
			ret = 148;
			break;
		case 151:
			ret = 151;
			break;
		case 152:
			ret = 152;
			break;
		case 153:
			ret = 153;
			break;
		case 706:
			ret = 706;
			break;
		}
		
		return ret;
	}
	
	/** The rule of a style type for a page, as findStyleRule. */
	public ViewStyle getStyleSheet(int type, String pageId, String addValues) {
		return findStyleRule(type, pageId, addValues);
	}

	/** The style type of a view, as getElementType. */
	public int getStyleType(HtmlView2 view) {
		return getElementType(view);
	}

	/**
	 * A third name for getElementType. getStyleType, getViewType and getElementType all return the
	 * same code for the same view.
	 */
	public int getViewType(HtmlView2 view) {
		return getElementType(view);
	}

	// Page theme styles win over the defaults; class names in addValues merge
	// the matching child styles into a copy of the rule
	public ViewStyle findStyleRule(int type, String pageId, String addValues) {
		
		// Stays null only when neither the page's config nor the defaults hold a rule of the
		// requested type.
		ViewStyle ret = null;
		
		// Without a page id, the page stage is skipped and only the defaults are searched.
		if(pageId != null && pageId.length() > 0) {
			// The page manager comes from the dispatcher's manager slot 0 and is cast to
			// PageManager. The stack found for pageId carries that page's theme config.
			PageManager pageMgr = (PageManager) MessageDispatcher.getInstance()
					.getManager(0);
			PageStack pageStack = pageMgr.findStack(pageId);
			// An unknown page id yields no stack, and the lookup falls through to the defaults.
			if(pageStack != null) {
				int i;
				// The page's styles are scanned in list order, and the first rule of the requested
				// type decides. Later rules of the same type are never reached.
				for(i = 0;i < pageStack.pageConfig.styles.size();i++) {
					ViewStyle rule = (ViewStyle) pageStack.pageConfig.styles.get(i);
					if(rule.type == type) {
						// The unit mode is set on the stored rule itself. Each lookup therefore
						// leaves the page's shared rule in the mode of that page's app type.
						rule.attributes.setUnitMode(pageStack.getAppType());
						if(addValues == null || addValues.length() <= 0) {
							// With no class names, the stored rule is returned directly. A caller
							// that changes it changes what later lookups on this page return.
							return rule;
						} else {
							// The merged attributes go into the copy, so the page's base rule
							// keeps its own values when class names are given.
							ViewStyle copy = rule.copy();
							// Class names are split on single spaces: "big red" gives the two
							// names big and red.
							String[] classes = addValues.split(" ");
							// Reusing i here does not disturb the outer scan, because this branch
							// returns before that scan could continue.
							for(i = 0;i < rule.children.size();i++) {
								ViewStyle sr = (ViewStyle) rule.children
										.get(i);
								boolean b = false;
								// A child applies when its name matches any of the class names,
								// ignoring case. The break stops the scan, so each child is merged
								// at most once however many names match it.
								for(int i2 = 0;i2 < classes.length;i2++) {
									if(classes[i2]
											.equalsIgnoreCase(sr.name)) {
										b = true;
										break;
									}
								}
								if(b) {
									// Matching children are merged in list order, so when two of
									// them set the same key, the later child's value wins.
									// Example: children big{font-size:30dp} and red{color:#f00}
									// with addValues "red big" give the base rule plus both
									// attributes.
									HashMap attrs = sr.attributes.getAttributes();
									// A matching child with no attributes adds nothing to the
									// copy.
									if(attrs != null && attrs.size() > 0) {
										copy.attributes.getAttributes().putAll(attrs);
									}
								}
							}
							return copy;
						}
					}
				}
			}
		}
		
		int i;
		// Fallback: the first default rule of the type is returned as it is, with no class-name
		// merging and no unit mode set.
		for(i = 0;i < defaultConfig.styles.size();i++) {
			ViewStyle rule = (ViewStyle) defaultConfig.styles.get(i);
			if(rule.type == type) {
				return rule;
			}
		}
		
		return ret;
	}
	
	/**
	 * Chooses an icon string from the rule of type rtype according to fileType. The rule is
	 * resolved by findStyleRule, so page themes and class names apply as for any other lookup.
	 * Returns null when no rule is found; otherwise it returns whatever the chosen getter gives.
	 */
	public String getFileIcon(String fileType, int rtype, String pageId, String addValues, HtmlView2 view) {
		
		String ret = null;
		ViewStyle style = findStyleRule(rtype, pageId, addValues);
		
		if(style == null) {
			return ret;
		}
		
		// Types are compared ignoring case and with no leading dot. "JPG" gives the picture icon,
		// while ".jpg" matches none of the tests and gets the other icon.
		if((fileType != null) && (fileType.length() > 0)) {
			if(fileType.equalsIgnoreCase("doc") ||
					fileType.equalsIgnoreCase("docx")) {
				ret = style.attributes.getDocIcon();
			} else if(fileType.equalsIgnoreCase("folder") ||
					fileType.equalsIgnoreCase("dir")) {
				ret = style.attributes.getFolderIcon();
			} else if(fileType.equalsIgnoreCase("txt")) {
				ret = style.attributes.getTxtIcon();
			} else if(fileType.equalsIgnoreCase("jpg") ||
					fileType.equalsIgnoreCase("jpeg") ||
					fileType.equalsIgnoreCase("png") ||
					fileType.equalsIgnoreCase("bmp") ||
					fileType.equalsIgnoreCase("gif") ||
					fileType.equalsIgnoreCase("tif")) {
				ret = style.attributes.getPicIcon();
			} else if(fileType.equalsIgnoreCase("pdf")) {
				ret = style.attributes.getPdfIcon();
			} else if(fileType.equalsIgnoreCase("xls") ||
					fileType.equalsIgnoreCase("xlsx")) {
				ret = style.attributes.getXlsIcon();
			} else if(fileType.equalsIgnoreCase("rar") || 
					fileType.equalsIgnoreCase("zip")) {
				ret = style.attributes.getZipIcon();
			} else if(fileType.equalsIgnoreCase("mp3") ||
					fileType.equalsIgnoreCase("wav")||
					fileType.equalsIgnoreCase("wave")||
					fileType.equalsIgnoreCase("ape")||
					fileType.equalsIgnoreCase("amr")||
					fileType.equalsIgnoreCase("aac")||
					fileType.equalsIgnoreCase("mid")) {
				ret = style.attributes.getAudioIcon();
			} else if(fileType.equalsIgnoreCase("mp4") ||
					fileType.equalsIgnoreCase("avi")||
					fileType.equalsIgnoreCase("rmvb")||
					fileType.equalsIgnoreCase("rm")||
					fileType.equalsIgnoreCase("mkv")||
					fileType.equalsIgnoreCase("mpg")||
					fileType.equalsIgnoreCase("3gp")||
					fileType.equalsIgnoreCase("vob")||
					fileType.equalsIgnoreCase("mpeg")||
					fileType.equalsIgnoreCase("mpg")||
					fileType.equalsIgnoreCase("mov")||
					fileType.equalsIgnoreCase("flv")||
					fileType.equalsIgnoreCase("wmv")
					) {
				ret = style.attributes.getVideoIcon();
			} else if(fileType.equalsIgnoreCase("ppt") ||
					fileType.equalsIgnoreCase("pptx")) {
				ret = style.attributes.getPptIcon();
			}else if(fileType.equalsIgnoreCase("up")){
				ret = style.attributes.getBackIcon();
			}else {
				ret = style.attributes.getOtherIcon();
			}
		} else {
			ret = style.attributes.getOtherIcon();
		}
		
		return ret;
	}
	
	/**
	 * Lays one theme setting node over config in three passes. The attrs child's attributes go to
	 * every rule, systemstatusbar sets the system bar color, and each other child named after a
	 * tag updates the first rule of that tag's type and adds its own children as named sub-rules.
	 * Every path that completes returns true.
	 */
	public boolean applyAttributes(XmlNode tree, PageConfig config) {
		// attrs is optional. When present, its attributes reach every rule in config, whatever the
		// rule's type.
		XmlNode attrsNode = tree.getChild("attrs");
		if(attrsNode!=null){
			HashMap attrs = attrsNode.attributes;

			int j;
			for(j = 0;j < config.styles.size();j++) {

				ViewStyle rule = (ViewStyle) config.styles.get(j);
				// applyImageUrls wraps image keys here as well, so an icon listed under attrs is
				// stored as url(...) in every rule.
				applyImageUrls(attrs, rule.attributes);
			}
		}
		
		// The status bar color is stored on the config. When it is non-empty, it is also sent at
		// once through MobArkAgent to the top activity, so loading a theme changes the bar before
		// any view is styled.
		XmlNode exStNode = tree.getChild("systemstatusbar");
		if(exStNode!=null)
		{
			config.backgroundColor = exStNode.getAttribute("background-color");
			if(config.backgroundColor !=null && config.backgroundColor.length()>0)
			{
				// The color text is converted by NumberUtil.parseColor into the int that
				// setSystemBarColor takes.
				int color = NumberUtil.parseColor(config.backgroundColor,0,true);
				MobArkAgent.setSystemBarColor(color,GaeaManager.getTopActivity());
			}
		}
		
		XmlNode eoi;
		// This pass runs after the attrs pass, so for a key set in both places, the element's
		// value is written last.
		for(int i = 0;i < tree.children.size();i++) {
			eoi = (XmlNode) tree.children.get(i);
			String eoin = eoi.getName();
			// attrs was handled above. systemstatusbar also reaches this point, but typeCodeForTag
			// gives it -1, so the next check skips it.
			if(!eoin.equalsIgnoreCase("attrs")) {
				int type = typeCodeForTag(eoin);
				// Unrecognised element names give -1 and are ignored, so a theme may hold elements
				// this code does not use.
				if(type >= 0) {
					int j;
					// Only the first rule of the matching type is updated; the break below ends
					// the search once it is found.
					for(j = 0;j < config.styles.size();j++) {
						ViewStyle rule = (ViewStyle) config.styles.get(j);
						if(rule.type == type) {
							applyImageUrls(eoi.attributes,rule.attributes);
							int k;
							// Each child element becomes a named sub-rule of the same type.
							// Example: <button><primary color="#fff"/></button> adds a child named
							// primary to rule 80, and findStyleRule merges it in when addValues
							// contains primary.
							for(k = 0;k < eoi.children.size();k++) {
								XmlNode subNode = (XmlNode) eoi.children.get(k);
								ViewStyle subRule = new ViewStyle(this);
								subRule.name = subNode.getName();
								subRule.type = type;
								applyImageUrls(subNode.attributes,subRule.attributes);
								// Children are only appended. Nothing here removes earlier ones,
								// so applying a setting to the same config again adds another
								// child for each name.
								rule.children.add(subRule);
							}
							break;
						}
					}
				}
			}
		}
		return true;
	}
	
	public boolean loadThemeConfig(String appCode, String themeValue, PageConfig config,
			int uaaMode) {
		// Loads theme/<themeValue>/cdf.xml for an app and applies its first setting to config.
		// Returns true only when the file exists, loads to a tree and contains at least one
		// setting; in every other case config is left untouched.
		boolean ret = false;
		
		StringBuffer buff = new StringBuffer();
		// Example: themeValue blue builds theme/blue/cdf.xml, which AppUtil.getFilePath resolves
		// for appCode.
		buff.append("theme");
		buff.append('/').append(themeValue).append('/')
		.append("cdf.xml");
		
		String path = AppUtil.getFilePath(appCode, buff.toString());
		
		File f = new File(path);
		// A missing file returns false without calling the loader.
		if(f.exists()) {
			XmlNode tree = SettingLoader.load(path, GaeaManager.getAppContext());
			// A tree with no setting child counts as no theme: false is returned, and none of the
			// metadata below is copied.
			if(tree != null && tree.getChildren("setting").size() > 0) {
				XmlNode dateNode = tree.getChild("date");
				// Each metadata child is optional. An absent one leaves the matching config field
				// as it was.
				if(dateNode != null ) {
					config.date = dateNode.getText();
				}
				dateNode = tree.getChild("id");
				if(dateNode != null) {
					config.id = dateNode.getText();
				}
				dateNode = tree.getChild("name");
				if(dateNode != null) {
					config.name = dateNode.getText();
				}
				dateNode = tree.getChild("description");
				if(dateNode != null) {
					config.description = dateNode.getText();
				}
				dateNode = tree.getChild("vendor");
				if(dateNode != null) {
					// The vendor element supplies its text together with its email and url
					// attributes.
					config.vendor = dateNode.getText();
					config.email = dateNode.getAttribute("email");
					config.url = dateNode.getAttribute("url");
				}
				
				// The check above ensures at least one "setting" element exists. Only the
				// first setting is applied.
				XmlNode styleNode = (XmlNode) tree.getChildren("setting").get(0);
				applyAttributes(styleNode, config);
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * Appends the built-in rules to defaultConfig.styles, one block per type, without clearing the
	 * list first. Every code typeCodeForTag can return gets a rule here, so after this runs
	 * findStyleRule has a default for any recognised tag's code. Codes 9, 10, 35 and 45 get rules
	 * too, though no tag name maps to them.
	 */
	public void buildDefaultStyles() {
		
		ViewStyle rule;
		
		// Button rule (80), used by the button tag and by inputs whose type is button, reset or
		// submit. Its padding 12 16 12 16 is what applyDefaultStyles narrows in the active copy.
		rule = new ViewStyle(this);
		rule.type = 80;
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("padding", "12 16 12 16");
		rule.attributes.putAttribute("margin", "4 4 4 4");
		rule.attributes.putAttribute("border-color", "#aaaaaa");
		rule.attributes.putAttribute("border-size", "1dp");
		rule.attributes.putAttribute("border-radius", "4dp");
		rule.attributes.putAttribute("background-color", "#EEEEEE");
		rule.attributes.putAttribute("color", "#333333");
		defaultConfig.styles.add(rule);
		
		// Two-line list item (111). It has the same keys and values as the one-line rule that
		// follows; only the order of the calls differs.
		rule = new ViewStyle(this);
		rule.type = 111;
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("padding", "8 8 8 8");
		rule.attributes.putAttribute("border-size", "1dp");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("rcolor", "#AAAAAA");
		rule.attributes.putAttribute("sndcolor", "#AAAAAA");
		rule.attributes.putAttribute("ricontextcolor", "#AAAAAA");
		rule.attributes.putAttribute("background-color", "#EEEEEE");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("background-click-color", "#FF8800");
		rule.attributes.putAttribute("label-color", "#FF8800");
		rule.attributes.putAttribute("sndfont-size", "16dp");
		rule.attributes.putAttribute("rcaptionvalign", "top");
		rule.attributes.putAttribute("background-color", "transparent");
		rule.attributes.putAttribute("rfont-size", "16dp");
		rule.attributes.putAttribute("border-radius", "0dp");
		rule.attributes.putAttribute("border-left-size", "0dp");
		rule.attributes.putAttribute("border-right-size", "0dp");
		rule.attributes.putAttribute("border-top-size", "0dp");
		rule.attributes.putAttribute("border-bottom-size", "0dp");
		defaultConfig.styles.add(rule);
		
		// One-line list item (110), reached from the listitem-one tag or a type 117 view whose
		// attribute is oneline.
		rule = new ViewStyle(this);
		rule.type = 110;
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("padding", "8 8 8 8");
		rule.attributes.putAttribute("border-size", "1dp");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("rcolor", "#AAAAAA");
		rule.attributes.putAttribute("ricontextcolor", "#AAAAAA");
		rule.attributes.putAttribute("sndcolor", "#AAAAAA");
		rule.attributes.putAttribute("background-color", "#EEEEEE");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("background-click-color", "#FF8800");
		rule.attributes.putAttribute("label-color", "#FF8800");
		rule.attributes.putAttribute("sndfont-size", "16dp");
		rule.attributes.putAttribute("rcaptionvalign", "top");
		rule.attributes.putAttribute("background-color", "transparent");
		rule.attributes.putAttribute("rfont-size", "16dp");
		rule.attributes.putAttribute("border-radius", "0dp");
		rule.attributes.putAttribute("border-left-size", "0dp");
		rule.attributes.putAttribute("border-right-size", "0dp");
		rule.attributes.putAttribute("border-top-size", "0dp");
		rule.attributes.putAttribute("border-bottom-size", "0dp");
		defaultConfig.styles.add(rule);
		
		// Text input (101), shared with password inputs. applyDefaultStyles reduces its padding to
		// 4 on every side in the active copy.
		rule = new ViewStyle(this);
		rule.type = 101;
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("padding", "12 8 12 8");
		rule.attributes.putAttribute("margin", "4 4 4 4");
		rule.attributes.putAttribute("border-radius", "4dp");
		rule.attributes.putAttribute("border-size", "1dp");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("background-color", "#FFFFFF");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("border-color-focus", "#AAAAAA");
		defaultConfig.styles.add(rule);
		
		// Record (137) adds button-background-color and prompt-color to the keys of the text rule.
		rule = new ViewStyle(this);
		rule.type = 137;
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("padding", "12 8 12 8");
		rule.attributes.putAttribute("margin", "4 4 4 4");
		rule.attributes.putAttribute("border-radius", "4dp");
		rule.attributes.putAttribute("border-size", "1dp");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("background-color", "#FFFFFF");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("border-color-focus", "#AAAAAA");
		rule.attributes.putAttribute("button-background-color", "#EEEEEE");
		rule.attributes.putAttribute("prompt-color", "#AAAAAA");
		defaultConfig.styles.add(rule);
		
		// Checkbox (700) and the radio rule (701) below carry identical attributes.
		rule = new ViewStyle(this);
		rule.type = 700;
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("border-radius", "4dp");
		rule.attributes.putAttribute("margin", "8 4 8 4");
		rule.attributes.putAttribute("border-size", "1dp");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("background-color", "#FF8800");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 701;
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("border-radius", "4dp");
		rule.attributes.putAttribute("margin", "8 4 8 4");
		rule.attributes.putAttribute("border-size", "1dp");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("background-color", "#FF8800");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		defaultConfig.styles.add(rule);
		
		// Textarea (702), reached from the textarea tag and from type 57 views. It is not one of
		// the types whose padding applyDefaultStyles changes.
		rule = new ViewStyle(this);
		rule.type = 702;
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("margin", "4 4 4 4");
		rule.attributes.putAttribute("padding", "12 8 12 8");
		rule.attributes.putAttribute("border-radius", "4dp");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("border-size", "1dp");
		rule.attributes.putAttribute("background-color", "#FFFFFF");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("border-color-focus", "#AAAAAA");
		defaultConfig.styles.add(rule);
		
		// Date (703) and the time rule (704) below are identical. They match type 52 views whose
		// attribute is exactly date or time.
		rule = new ViewStyle(this);
		rule.type = 703;
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("margin", "4 4 4 4");
		rule.attributes.putAttribute("padding", "12 8 12 8");
		rule.attributes.putAttribute("border-radius", "4dp");
		rule.attributes.putAttribute("border-size", "1dp");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("background-color", "#FFFFFF");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("border-color-focus", "#AAAAAA");
		rule.attributes.putAttribute("button-background-color", "#EEEEEE");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 704;
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("margin", "4 4 4 4");
		rule.attributes.putAttribute("padding", "12 8 12 8");
		rule.attributes.putAttribute("border-radius", "4dp");
		rule.attributes.putAttribute("border-size", "1dp");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("background-color", "#FFFFFF");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("border-color-focus", "#AAAAAA");
		rule.attributes.putAttribute("button-background-color", "#EEEEEE");
		defaultConfig.styles.add(rule);
		
		// Alert (705) has every key and value of the dialog rule (31) built further down.
		rule = new ViewStyle(this);
		rule.type = 705;
		rule.attributes.putAttribute("padding", "16 16 16 16");
		rule.attributes.putAttribute("border-radius", "4dp");
		rule.attributes.putAttribute("border-color", "#d0d0d0");
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("title-font-size", "22dp");
		rule.attributes.putAttribute("button-font-size", "20dp");
		rule.attributes.putAttribute("background-color", "#fafafa");
		rule.attributes.putAttribute("title-background-color", "#575757");
		rule.attributes.putAttribute("title-color", "#FFFFFF");
		rule.attributes.putAttribute("color", "#666666");
		rule.attributes.putAttribute("button-color", "#333333");
		rule.attributes.putAttribute("button-click-color", "#333333");
		rule.attributes.putAttribute("button-background-color", "#f3f3f3");
		rule.attributes.putAttribute("button-background-click-color", "#ff8800");
		defaultConfig.styles.add(rule);
		
		// File (707), one of the input types that applyDefaultStyles pads to 4 on every side.
		rule = new ViewStyle(this);
		rule.type = 707;
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("margin", "4 4 4 4");
		rule.attributes.putAttribute("padding", "12 8 12 8");
		rule.attributes.putAttribute("border-radius", "4dp");
		rule.attributes.putAttribute("border-size", "1dp");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("background-color", "#FFFFFF");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("border-color-focus", "#AAAAAA");
		rule.attributes.putAttribute("button-background-color", "#EEEEEE");
		defaultConfig.styles.add(rule);
		
		// Select (55) and eselect (56, further down) share these values, including
		// initialshowscroll false.
		rule = new ViewStyle(this);
		rule.type = 55;
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("margin", "4 4 4 4");
		rule.attributes.putAttribute("padding", "12 8 12 8");
		rule.attributes.putAttribute("border-radius", "4dp");
		rule.attributes.putAttribute("border-size", "1dp");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("background-color", "#FFFFFF");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("button-background-color", "#EEEEEE");
		rule.attributes.putAttribute("initialshowscroll", "false");
		defaultConfig.styles.add(rule);
		
		// decode (102), hwscandecode (105) and printer (108) carry the same attributes. Of the
		// three, only decode is re-padded by applyDefaultStyles.
		rule = new ViewStyle(this);
		rule.type = 102;
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("margin", "4 4 4 4");
		rule.attributes.putAttribute("padding", "12 8 12 8");
		rule.attributes.putAttribute("border-size", "1dp");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("background-color", "#FFFFFF");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("border-color-focus", "#AAAAAA");
		rule.attributes.putAttribute("button-background-color", "#EEEEEE");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 105;
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("margin", "4 4 4 4");
		rule.attributes.putAttribute("padding", "12 8 12 8");
		rule.attributes.putAttribute("border-size", "1dp");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("background-color", "#FFFFFF");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("border-color-focus", "#AAAAAA");
		rule.attributes.putAttribute("button-background-color", "#EEEEEE");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 108;
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("margin", "4 4 4 4");
		rule.attributes.putAttribute("padding", "12 8 12 8");
		rule.attributes.putAttribute("border-size", "1dp");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("background-color", "#FFFFFF");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("border-color-focus", "#AAAAAA");
		rule.attributes.putAttribute("button-background-color", "#EEEEEE");
		defaultConfig.styles.add(rule);
		
		// fileset (73). Its margin is the one applyDefaultStyles trims to 0 4 0 4.
		rule = new ViewStyle(this);
		rule.type = 73;
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("margin", "4 4 4 4");
		rule.attributes.putAttribute("title-background-color", "#3B3B3B");
		rule.attributes.putAttribute("title-color", "#FFFFFF");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("background-color", "#EEEEEE");
		rule.attributes.putAttribute("border-color", "#999999");
		rule.attributes.putAttribute("background-click-color", "#FF8800");
		defaultConfig.styles.add(rule);
		
		// toast (706). getElementType passes view type 706 through unchanged, so such views find
		// this rule.
		rule = new ViewStyle(this);
		rule.type = 706;
		rule.attributes.putAttribute("padding", "16 16 16 16");
		rule.attributes.putAttribute("background-color", "#3B3B3B");
		rule.attributes.putAttribute("color", "#FFFFFF");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("alpha", "0.7");
		rule.attributes.putAttribute("border-size", "1dp");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 709;
		rule.attributes.putAttribute("border-size", "1dpx");
		rule.attributes.putAttribute("title-background-color", "#575757");
		rule.attributes.putAttribute("title-color", "#FFFFFF");
		rule.attributes.putAttribute("color", "#666666");
		rule.attributes.putAttribute("click-color", "#333333");
		rule.attributes.putAttribute("background-color", "#fafafa");
		rule.attributes.putAttribute("background-click-color", "#ff8800");
		rule.attributes.putAttribute("background-selected-color", "#f3f3f3");
		rule.attributes.putAttribute("border-color", "#575757");
		rule.attributes.putAttribute("border-radius", "4dp");
		defaultConfig.styles.add(rule);
		
		// camera (708). Its 4 8 4 8 padding already differs from the other inputs, and
		// applyDefaultStyles sets it to 4 on every side like them.
		rule = new ViewStyle(this);
		rule.type = 708;
		rule.attributes.putAttribute("margin", "4 4 4 4");
		rule.attributes.putAttribute("padding", "4 8 4 8");
		rule.attributes.putAttribute("border-size", "1dp");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("background-color", "#FFFFFF");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("border-color-focus", "#AAAAAA");
		rule.attributes.putAttribute("button-background-color", "#EEEEEE");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 56;
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("margin", "4 4 4 4");
		rule.attributes.putAttribute("padding", "12 8 12 8");
		rule.attributes.putAttribute("border-radius", "4dp");
		rule.attributes.putAttribute("border-size", "1dp");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("background-color", "#FFFFFF");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("button-background-color", "#EEEEEE");
		rule.attributes.putAttribute("initialshowscroll", "false");
		defaultConfig.styles.add(rule);
		
		// filebrowser (116). No icon keys are set in this default rule; a theme's icon attributes
		// reach it through applyImageUrls as url(...) values.
		rule = new ViewStyle(this);
		rule.type = 116;
		rule.attributes.putAttribute("title-font-size", "24dp");
		rule.attributes.putAttribute("title-left-font-size", "20dp");
		rule.attributes.putAttribute("sndfont-size", "16dp");
		rule.attributes.putAttribute("sndcolor", "#AAAAAA");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("padding", "8 8 8 8");
		rule.attributes.putAttribute("background-color", "#f7f7f7");
		rule.attributes.putAttribute("background-click-color", "#FF8800");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("border-color-focus", "#AAAAAA");
		rule.attributes.putAttribute("select-button-background-color",
				"#EEEEEE");
		rule.attributes.putAttribute("select-border-color", "#AAAAAA");
		rule.attributes.putAttribute("select-border-radius", "4dp");
		rule.attributes.putAttribute("back-button-background-color", "#EEEEEE");
		rule.attributes.putAttribute("back-border-color", "#AAAAAA");
		rule.attributes.putAttribute("back-border-radius", "4dp");
		rule.attributes.putAttribute("title-background-color", "#3b3b3b");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 71;
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("background-color", "transparent");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("color-focus", "#ff8800");
		rule.attributes.putAttribute("margin", "4 4 4 4");
		rule.attributes.putAttribute("checkbox-background-color", "#ff8800");
		rule.attributes.putAttribute("checkbox-border-size", "1dp");
		rule.attributes.putAttribute("checkbox-background-color", "#FF8800");
		rule.attributes.putAttribute("checkbox-border-color", "#AAAAAA");
		defaultConfig.styles.add(rule);
		
		// titlebar (95). The rule for 35 below repeats these values under a code that no tag name
		// maps to.
		rule = new ViewStyle(this);
		rule.type = 95;
		rule.attributes.putAttribute("title-font-size", "24dp");
		rule.attributes.putAttribute("rfont-size", "20dp");
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("background-color", "#3b3b3b");
		rule.attributes.putAttribute("rcolor", "#f7f7f7");
		rule.attributes.putAttribute("color", "#f7f7f7");
		rule.attributes.putAttribute("title-color", "#ffffff");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 100;
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("padding", "12 8 12 8");
		rule.attributes.putAttribute("margin", "4 4 4 4");
		rule.attributes.putAttribute("border-radius", "4dp");
		rule.attributes.putAttribute("border-size", "1dp");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("background-color", "#FFFFFF");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("border-color-focus", "#AAAAAA");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 35;
		rule.attributes.putAttribute("title-font-size", "24dp");
		rule.attributes.putAttribute("rfont-size", "20dp");
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("background-color", "#3b3b3b");
		rule.attributes.putAttribute("rcolor", "#f7f7f7");
		rule.attributes.putAttribute("color", "#f7f7f7");
		rule.attributes.putAttribute("title-color", "#ffffff");
		defaultConfig.styles.add(rule);
		
		// font (37), a (44), efont (143) and type 45 all use margin 0 4 0 4, left alignment, 20dp
		// size and #333333 text.
		rule = new ViewStyle(this);
		rule.type = 37;
		rule.attributes.putAttribute("margin", "0 4 0 4");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("color-focus", "#ff8800");
		rule.attributes.putAttribute("text-align", "left");
		rule.attributes.putAttribute("font-size", "20dp");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 53;
		rule.attributes.putAttribute("border-size", "1dp");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("gradually", "false");
		defaultConfig.styles.add(rule);
		
		// leftcontainer (22) and rightcontainer (23) have identical values. They keep padding 4,
		// as body does, while html, header and footer use 0.
		rule = new ViewStyle(this);
		rule.type = 22;
		rule.attributes.putAttribute("margin", "0 0 0 0");
		rule.attributes.putAttribute("padding", "4 4 4 4");
		rule.attributes.putAttribute("background-color", "#F7F7F7");
		rule.attributes.putAttribute("background-click-color", "transparent");
		rule.attributes.putAttribute("border-color", "transparent");
		rule.attributes.putAttribute("border-radius", "0dp");
		rule.attributes.putAttribute("border-size", "0dp");
		rule.attributes.putAttribute("background-fillmode", "fill");
        rule.attributes.putAttribute("background-opacity", "1");
        rule.attributes.putAttribute("border-left-size", "0");
        rule.attributes.putAttribute("border-right-size", "0");
        rule.attributes.putAttribute("border-top-size", "0");
        rule.attributes.putAttribute("border-bottom-size", "0");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 23;
		rule.attributes.putAttribute("margin", "0 0 0 0");
		rule.attributes.putAttribute("padding", "4 4 4 4");
		rule.attributes.putAttribute("background-color", "#F7F7F7");
		rule.attributes.putAttribute("background-click-color", "transparent");
		rule.attributes.putAttribute("border-color", "transparent");
		rule.attributes.putAttribute("border-radius", "0dp");
		rule.attributes.putAttribute("border-size", "0dp");
		rule.attributes.putAttribute("background-fillmode", "fill");
        rule.attributes.putAttribute("background-opacity", "1");
        rule.attributes.putAttribute("border-left-size", "0");
        rule.attributes.putAttribute("border-right-size", "0");
        rule.attributes.putAttribute("border-top-size", "0");
        rule.attributes.putAttribute("border-bottom-size", "0");
		defaultConfig.styles.add(rule);
		
		// scroll (18). A second rule of this type, with no attributes, is appended further down.
		rule = new ViewStyle(this);
		rule.type = 18;
		rule.attributes.putAttribute("margin", "0 0 0 0");
		rule.attributes.putAttribute("padding", "0 0 0 0");
		rule.attributes.putAttribute("background-color", "transparent");
		rule.attributes.putAttribute("background-click-color", "transparent");
		rule.attributes.putAttribute("border-color", "transparent");
		rule.attributes.putAttribute("border-radius", "0dp");
		rule.attributes.putAttribute("border-size", "0dp");
		rule.attributes.putAttribute("background-fillmode", "fill");
        rule.attributes.putAttribute("background-opacity", "1");
        rule.attributes.putAttribute("border-left-size", "0");
        rule.attributes.putAttribute("border-right-size", "0");
        rule.attributes.putAttribute("border-top-size", "0");
        rule.attributes.putAttribute("border-bottom-size", "0");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 14;
		rule.attributes.putAttribute("margin", "0 0 0 0");
		rule.attributes.putAttribute("padding", "0 0 0 0");
		rule.attributes.putAttribute("background-color", "#F7F7F7");
		rule.attributes.putAttribute("background-click-color", "transparent");
		rule.attributes.putAttribute("border-color", "transparent");
		rule.attributes.putAttribute("border-radius", "0dp");
		rule.attributes.putAttribute("border-size", "0dp");
		rule.attributes.putAttribute("background-fillmode", "fill");
        rule.attributes.putAttribute("background-opacity", "1");
        rule.attributes.putAttribute("border-left-size", "0");
        rule.attributes.putAttribute("border-right-size", "0");
        rule.attributes.putAttribute("border-top-size", "0");
        rule.attributes.putAttribute("border-bottom-size", "0");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 15;
		rule.attributes.putAttribute("margin", "0 0 0 0");
		rule.attributes.putAttribute("padding", "0 0 0 0");
		rule.attributes.putAttribute("background-color", "#F7F7F7");
		rule.attributes.putAttribute("background-click-color", "transparent");
		rule.attributes.putAttribute("border-color", "transparent");
		rule.attributes.putAttribute("border-radius", "0dp");
		rule.attributes.putAttribute("border-size", "0dp");
		rule.attributes.putAttribute("background-fillmode", "fill");
        rule.attributes.putAttribute("background-opacity", "1");
        rule.attributes.putAttribute("border-left-size", "0");
        rule.attributes.putAttribute("border-right-size", "0");
        rule.attributes.putAttribute("border-top-size", "0");
        rule.attributes.putAttribute("border-bottom-size", "0");
		defaultConfig.styles.add(rule);
		
		// div (4), ediv (33) and types 10 and 9 share these values; type 10 also sets text-valign
		// top.
		rule = new ViewStyle(this);
		rule.type = 4;
		rule.attributes.putAttribute("margin", "0 0 0 0");
		rule.attributes.putAttribute("padding", "0 0 0 0");
		rule.attributes.putAttribute("background-color", "transparent");
		rule.attributes.putAttribute("background-click-color", "transparent");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("border-radius", "0dp");
		rule.attributes.putAttribute("border-size", "0dp");
		rule.attributes.putAttribute("background-opacity", "1");
		rule.attributes.putAttribute("background-fillmode", "fill");
        rule.attributes.putAttribute("border-left-size", "0");
        rule.attributes.putAttribute("border-right-size", "0");
        rule.attributes.putAttribute("border-top-size", "0");
        rule.attributes.putAttribute("border-bottom-size", "0");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 33;
		rule.attributes.putAttribute("margin", "0 0 0 0");
		rule.attributes.putAttribute("padding", "0 0 0 0");
		rule.attributes.putAttribute("background-color", "transparent");
		rule.attributes.putAttribute("background-click-color", "transparent");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("border-radius", "0dp");
		rule.attributes.putAttribute("border-size", "0dp");
		rule.attributes.putAttribute("background-opacity", "1");
		rule.attributes.putAttribute("background-fillmode", "fill");
        rule.attributes.putAttribute("border-left-size", "0");
        rule.attributes.putAttribute("border-right-size", "0");
        rule.attributes.putAttribute("border-top-size", "0");
        rule.attributes.putAttribute("border-bottom-size", "0");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 10;
		rule.attributes.putAttribute("margin", "0 0 0 0");
		rule.attributes.putAttribute("padding", "0 0 0 0");
		rule.attributes.putAttribute("background-color", "transparent");
		rule.attributes.putAttribute("background-click-color", "transparent");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("border-radius", "0dp");
		rule.attributes.putAttribute("border-size", "0dp");
		rule.attributes.putAttribute("background-opacity", "1");
		rule.attributes.putAttribute("background-fillmode", "fill");
		rule.attributes.putAttribute("background-opacity", "1");
        rule.attributes.putAttribute("border-left-size", "0");
        rule.attributes.putAttribute("border-right-size", "0");
        rule.attributes.putAttribute("border-top-size", "0");
        rule.attributes.putAttribute("border-bottom-size", "0");
		rule.attributes.putAttribute("text-valign", "top");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 9;
		rule.attributes.putAttribute("margin", "0 0 0 0");
		rule.attributes.putAttribute("padding", "0 0 0 0");
		rule.attributes.putAttribute("background-color", "transparent");
		rule.attributes.putAttribute("background-click-color", "transparent");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("border-radius", "0dp");
		rule.attributes.putAttribute("border-size", "0dp");
		rule.attributes.putAttribute("background-opacity", "1");
		rule.attributes.putAttribute("background-fillmode", "fill");
		rule.attributes.putAttribute("background-opacity", "1");
        rule.attributes.putAttribute("border-left-size", "0");
        rule.attributes.putAttribute("border-right-size", "0");
        rule.attributes.putAttribute("border-top-size", "0");
        rule.attributes.putAttribute("border-bottom-size", "0");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 44;
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("margin", "0 4 0 4");
		rule.attributes.putAttribute("text-align", "left");
		rule.attributes.putAttribute("color-focus", "#ff8800");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 143;
		rule.attributes.putAttribute("margin", "0 4 0 4");
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("color-focus", "#ff8800");
		rule.attributes.putAttribute("text-align", "left");
		defaultConfig.styles.add(rule);
		
		// A second rule for type 18. findStyleRule and applyAttributes both stop at the first rule
		// of a type in list order, so they use the scroll rule built above, not this one.
		rule = new ViewStyle(this);
		rule.type = 18;
		defaultConfig.styles.add(rule);
		
		// table (8). getElementType passes view type 8 through unchanged, so table views find this
		// rule.
		rule = new ViewStyle(this);
		rule.type = 8;
		rule.attributes.putAttribute("border-size", "1dp");
		rule.attributes.putAttribute("border-color", "#aaaaaa");
		rule.attributes.putAttribute("cell-padding", "4dp");
		rule.attributes.putAttribute("margin", "4 4 4 4");
		defaultConfig.styles.add(rule);
		
		// handsign (68), reached only by its tag code, since getElementType has no case that
		// produces 68 from another type.
		rule = new ViewStyle(this);
		rule.type = 68;
		rule.attributes.putAttribute("border-size", "1dp");
		rule.attributes.putAttribute("border-color", "#aaaaaa");
		rule.attributes.putAttribute("margin", "4 4 4 4");
		rule.attributes.putAttribute("background-color", "white");
		rule.attributes.putAttribute("pen-size", "2");
		rule.attributes.putAttribute("pen-color", "black");
		rule.attributes.putAttribute("prompt-color", "#AAAAAA");
		defaultConfig.styles.add(rule);
		
		// switch (120). Its on and off background colors are kept as separate keys from
		// button-background-color.
		rule = new ViewStyle(this);
		rule.type = 120;
		rule.attributes.putAttribute("border-size", "1dp");
		rule.attributes.putAttribute("border-color", "#aaaaaa");
		rule.attributes.putAttribute("margin", "8 4 8 4");
		rule.attributes.putAttribute("off-background-color", "#aaaaaa");
		rule.attributes.putAttribute("on-background-color", "#ff8800");
		rule.attributes.putAttribute("color", "#ffffff");
		rule.attributes.putAttribute("button-background-color", "#eeeeee");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 45;
		rule.attributes.putAttribute("margin", "0 4 0 4");
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("text-align", "left");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("color-focus", "#ff8800");
		defaultConfig.styles.add(rule);
		
		// option (54) gets a rule with no attributes. It still gives findStyleRule a non-null
		// default for this code and gives applyAttributes a rule to update for an option element.
		rule = new ViewStyle(this);
		rule.type = 54;
		defaultConfig.styles.add(rule);
		
		// br (84) starts at 0dp here; applyDefaultStyles sets the active copy to 2.
		rule = new ViewStyle(this);
		rule.type = 84;
		rule.attributes.putAttribute("size", "0dp");
		defaultConfig.styles.add(rule);
		
		// html (1) and body (3) below differ only in padding, 0 against 4.
		rule = new ViewStyle(this);
		rule.type = 1;
		rule.attributes.putAttribute("margin", "0 0 0 0");
		rule.attributes.putAttribute("padding", "0 0 0 0");
		rule.attributes.putAttribute("background-color", "#F7F7F7");
		rule.attributes.putAttribute("background-click-color", "transparent");
		rule.attributes.putAttribute("border-color", "transparent");
		rule.attributes.putAttribute("border-radius", "0dp");
		rule.attributes.putAttribute("border-size", "0dp");
		rule.attributes.putAttribute("background-fillmode", "fill");
		rule.attributes.putAttribute("background-opacity", "1");
        rule.attributes.putAttribute("border-left-size", "0");
        rule.attributes.putAttribute("border-right-size", "0");
        rule.attributes.putAttribute("border-top-size", "0");
        rule.attributes.putAttribute("border-bottom-size", "0");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 3;
		rule.attributes.putAttribute("margin", "0 0 0 0");
		rule.attributes.putAttribute("padding", "4 4 4 4");
		rule.attributes.putAttribute("background-color", "#F7F7F7");
		rule.attributes.putAttribute("background-click-color", "transparent");
		rule.attributes.putAttribute("border-color", "transparent");
		rule.attributes.putAttribute("border-radius", "0dp");
		rule.attributes.putAttribute("border-size", "0dp");
		rule.attributes.putAttribute("background-fillmode", "fill");
		rule.attributes.putAttribute("background-opacity", "1");
        rule.attributes.putAttribute("border-left-size", "0");
        rule.attributes.putAttribute("border-right-size", "0");
        rule.attributes.putAttribute("border-top-size", "0");
        rule.attributes.putAttribute("border-bottom-size", "0");
		defaultConfig.styles.add(rule);
		
		// tabbar (124). Its tab-background-current-image and tab-background-image keys, when a
		// theme sets them, are the ones applyImageUrls wraps.
		rule = new ViewStyle(this);
		rule.type = 124;
		rule.attributes.putAttribute("background-color", "transparent");
		rule.attributes.putAttribute("tab-background-color", "#dddddd");
		rule.attributes.putAttribute("tab-background-click-color", "#dddddd");
		rule.attributes.putAttribute("tab-background-current-color",
				"#f7f7f7");
		rule.attributes.putAttribute("border-color", "#d7d7d7");
		rule.attributes.putAttribute("border-current-color", "#aaaaaa");
		rule.attributes.putAttribute("color", "#aaaaaa");
		rule.attributes.putAttribute("current-color", "#858585");
		rule.attributes.putAttribute("tabtype", "trapezia");
		rule.attributes.putAttribute("showtype", "text");
		rule.attributes.putAttribute("col", "3");
		defaultConfig.styles.add(rule);
		
		// tabbarmenu (151) and menubar (16) start with the same six background and menu colors.
		rule = new ViewStyle(this);
		rule.type = 151;
		rule.attributes.putAttribute("background-color", "#222222");
		rule.attributes.putAttribute("menu-background-click-color", "#000000");
		rule.attributes.putAttribute("menu-background-current-color",
				"#000000");
		rule.attributes.putAttribute("menu-color", "#bababa");
		rule.attributes.putAttribute("menu-click-color", "#ff8400");
		rule.attributes.putAttribute("menu-current-color", "#ff8400");
		rule.attributes.putAttribute("menu-font-size", "18dp");
		rule.attributes.putAttribute("middle-menu-background-color",
				"#222222");
		rule.attributes.putAttribute("pop-background-color", "#ffffff");
		rule.attributes.putAttribute("pop-opacity", "0.7");
		rule.attributes.putAttribute("submenu-color", "#bababa");
		rule.attributes.putAttribute("submenu-click-color", "#ff8400");
		rule.attributes.putAttribute("submenu-font-size", "18dp");
		rule.attributes.putAttribute("submenu-col", "4");
		rule.attributes.putAttribute("submenu-mark-color", "#ffffff");
		rule.attributes.putAttribute("submenu-mark-current-color",
				"#ffffff");
		rule.attributes.putAttribute("submenu-mark-opacity", "0.4");
		rule.attributes.putAttribute("submenu-mark-current-opacity", "1");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 123;
		rule.attributes.putAttribute("background-color", "transparent");
		rule.attributes.putAttribute("colspacing", "0");
		rule.attributes.putAttribute("rowspacing", "0");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("click-color", "#ff8800");
		rule.attributes.putAttribute("current-color", "#ff8800");
		rule.attributes.putAttribute("cell-background-color", "transparent");
		rule.attributes.putAttribute("cell-background-click-color",
				"transparent");
		rule.attributes.putAttribute("cell-background-current-color",
				"transparent");
		rule.attributes.putAttribute("cell-background-opacity", "0.7");
		rule.attributes.putAttribute("showtype", "mix");
		rule.attributes.putAttribute("col", "4");
		defaultConfig.styles.add(rule);
		
		// listitem-checkbox (126) reuses the border and #FF8800 background of checkbox and radio,
		// without their font size or margin.
		rule = new ViewStyle(this);
		rule.type = 126;
		rule.attributes.putAttribute("border-radius", "4dp");
		rule.attributes.putAttribute("border-size", "1dp");
		rule.attributes.putAttribute("background-color", "#FF8800");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 16;
		rule.attributes.putAttribute("background-color", "#222222");
		rule.attributes.putAttribute("menu-background-click-color", "#000000");
		rule.attributes.putAttribute("menu-background-current-color",
				"#000000");
		rule.attributes.putAttribute("menu-color", "#bababa");
		rule.attributes.putAttribute("menu-click-color", "#ff8400");
		rule.attributes.putAttribute("menu-current-color", "#ff8400");
		rule.attributes.putAttribute("showtype", "mix");
		rule.attributes.putAttribute("layout", "horzontal");
		defaultConfig.styles.add(rule);
		
		// toggle (127) keeps a 1dp bottom border while its other three sides are 0dp.
		rule = new ViewStyle(this);
		rule.type = 127;
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("padding", "0 8 0 8");
		rule.attributes.putAttribute("border-size", "0dp");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("rcolor", "#AAAAAA");
		rule.attributes.putAttribute("ricontextcolor", "#AAAAAA");
		rule.attributes.putAttribute("sndcolor", "#AAAAAA");
		rule.attributes.putAttribute("background-current-color", "transparent");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("background-click-color", "#FF8800");
		rule.attributes.putAttribute("sndfont-size", "16dp");
		rule.attributes.putAttribute("rcaptionvalign", "top");
		rule.attributes.putAttribute("background-color", "transparent");
		rule.attributes.putAttribute("rfont-size", "16dp");
		rule.attributes.putAttribute("border-radius", "0dp");
		rule.attributes.putAttribute("border-left-size", "0dp");
		rule.attributes.putAttribute("border-right-size", "0dp");
		rule.attributes.putAttribute("border-top-size", "0dp");
		rule.attributes.putAttribute("border-bottom-size", "1dp");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 29;
		rule.attributes.putAttribute("margin", "0 0 0 0");
		rule.attributes.putAttribute("padding", "0 0 0 0");
		rule.attributes.putAttribute("background-color", "transparent");
		rule.attributes.putAttribute("background-click-color", "transparent");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("border-radius", "0dp");
		rule.attributes.putAttribute("border-size", "0dp");
		rule.attributes.putAttribute("background-fillmode", "fill");
		rule.attributes.putAttribute("background-opacity", "1");
        rule.attributes.putAttribute("border-left-size", "0");
        rule.attributes.putAttribute("border-right-size", "0");
        rule.attributes.putAttribute("border-top-size", "0");
        rule.attributes.putAttribute("border-bottom-size", "0");
		defaultConfig.styles.add(rule);
		
		// dialog (31), identical in keys and values to the alert rule (705) above.
		rule = new ViewStyle(this);
		rule.type = 31;
		rule.attributes.putAttribute("padding", "16 16 16 16");
		rule.attributes.putAttribute("border-radius", "4dp");
		rule.attributes.putAttribute("border-color", "#d0d0d0");
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("button-font-size", "20dp");
		rule.attributes.putAttribute("title-font-size", "22dp");
		rule.attributes.putAttribute("background-color", "#fafafa");
		rule.attributes.putAttribute("title-background-color", "#575757");
		rule.attributes.putAttribute("title-color", "#FFFFFF");
		rule.attributes.putAttribute("color", "#666666");
		rule.attributes.putAttribute("button-color", "#333333");
		rule.attributes.putAttribute("button-click-color", "#333333");
		rule.attributes.putAttribute("button-background-color", "#f3f3f3");
		rule.attributes.putAttribute("button-background-click-color",
				"#ff8800");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 144;
		rule.attributes.putAttribute("margin", "8 4 8 4");
		rule.attributes.putAttribute("max-background-color", "#d2d2d2");
		rule.attributes.putAttribute("min-background-color", "#ff8800");
		defaultConfig.styles.add(rule);
		
		// contextmenu (76) and page (32, below) set only initialshowscroll false.
		rule = new ViewStyle(this);
		rule.type = 76;
		rule.attributes.putAttribute("initialshowscroll", "false");
		defaultConfig.styles.add(rule);
		
		// download (139), pattern (145) and indexbar (146) get empty rules, which give
		// findStyleRule a non-null default for these codes.
		rule = new ViewStyle(this);
		rule.type = 139;
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 145;
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 32;
		rule.attributes.putAttribute("initialshowscroll", "false");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 146;
		defaultConfig.styles.add(rule);
		
		// zipfilepreview (148) has the same select- and back- button keys as filebrowser.
		rule = new ViewStyle(this);
		rule.type = 148;
		rule.attributes.putAttribute("title-font-size", "24dp");
		rule.attributes.putAttribute("font-size", "20dp");
		rule.attributes.putAttribute("title-left-font-size", "20dp");
		rule.attributes.putAttribute("title-background-color", "#3b3b3b");
		rule.attributes.putAttribute("rcolor", "#f7f7f7");
		rule.attributes.putAttribute("lcolor", "#f7f7f7");
		rule.attributes.putAttribute("title-color", "#ffffff");
		rule.attributes.putAttribute("color", "#333333");
		rule.attributes.putAttribute("padding", "8 8 8 8");
		rule.attributes.putAttribute("background-color", "#f7f7f7");
		rule.attributes.putAttribute("background-click-color", "#FF8800");
		rule.attributes.putAttribute("border-color", "#AAAAAA");
		rule.attributes.putAttribute("border-color-focus", "#AAAAAA");
		rule.attributes.putAttribute("select-button-background-color",
				"#EEEEEE");
		rule.attributes.putAttribute("select-border-color", "#AAAAAA");
		rule.attributes.putAttribute("select-border-radius", "4dp");
		rule.attributes.putAttribute("back-button-background-color", "#EEEEEE");
		rule.attributes.putAttribute("back-border-color", "#AAAAAA");
		rule.attributes.putAttribute("back-border-radius", "4dp");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 152;
		rule.attributes.putAttribute("direction", "left");
		rule.attributes.putAttribute("option-height", "60dp");
		rule.attributes.putAttribute("option-distance", "10dp");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.type = 153;
		rule.attributes.putAttribute("pop-background-color", "#ffffff");
		rule.attributes.putAttribute("pop-opacity", "0.7");
		defaultConfig.styles.add(rule);
		
		rule = new ViewStyle(this);
		rule.attributes.putAttribute("margin", "0 4 0 4");
	}
	
	public void reset() {
		// Clearing is required because buildDefaultStyles only appends. Without it, each reset
		// would add a full second set of rules that lookups never reach, since they stop at the
		// first match.
		defaultConfig.styles.clear();
		buildDefaultStyles();
		// Must come after the rebuild, because it copies the freshly built default list.
		applyDefaultStyles();
	}
	
	public PageConfig getDefaultConfig() {
		// Returns the result of defaultConfig.copy() rather than the field that findStyleRule
		// falls back to.
		return defaultConfig.copy();
	}
	
	public PageConfig getActiveConfig() {
		// reset must have run: before then activeConfig is null, and this call throws
		// NullPointerException.
		return activeConfig.copy();
	}
}
