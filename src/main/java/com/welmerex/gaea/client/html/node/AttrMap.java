/*
 * Keeps an element's attributes in two independent stores: a map from integer id to either trimmed
 * raw text or an already typed value, and a map from the attribute name as written to its
 * untouched text. The typed getters read the id map and accept both forms: text is parsed with the
 * caller's default as fallback, and a stored Integer or Boolean is used directly. So values can be
 * put raw or after conversion by convertAttrValue. The static helpers map alignment keywords to 0,
 * 50 or 100 percent. The owning page is kept beside the maps.
 */
package com.welmerex.gaea.client.html.node;

import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.NumberUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Key-value set of HTML element attributes, keyed by attribute id.
 */
public class AttrMap {

    /**
     * Keys are boxed Integers; values are Strings or typed objects such as Boolean or Integer.
     */
    private HashMap attributes = new HashMap(4);

	public AttrMap() {
	}

	public int getInt(int id, int defInt) {
        Object res = get(id);
        if (res != null) {
            if (res instanceof String) {
                // The default doubles as the parse fallback, so unparseable text returns the
                // caller's default.
                defInt = AppUtil.parseInt((String)res, defInt);
            } else if (res instanceof Integer) {
                defInt = ((Integer)res).intValue();
            }
        }
		return defInt;
	}
	public int getIntOrDefault(int id, int defInt,boolean defaultIsLess) {
        Object res = get(id);
        if (res != null) {
            if (res instanceof String) {
                // Unlike getInt, text goes through NumberUtil.parseNumber, which also takes the
                // defaultIsLess flag.
                defInt = NumberUtil.parseNumber((String)res, defInt,defaultIsLess);
            } else if (res instanceof Integer) {
                defInt = ((Integer)res).intValue();
            }
        }
		return defInt;
	}

    public Object get(int id) {
        return attributes.get(id);
    }

    public String getString(int id, String defString) {
        Object res = get(id);
        // Only text is returned; a typed value under the id gives the default, not its string
        // form.
        if (res != null && res instanceof String) {
           return (String)res;
        }
        return defString;
    }

	public void release() {
	    attributes.clear();
        // Release must be the last call; any later get, put or remove would meet the null map.
        attributes = null;
	}


	public void put(Integer key, Object value) {
	    // A null value is ignored, so an earlier value under the same key stays in place.
	    if (value != null) {
            if (value instanceof String) {
                // Text is trimmed so that " 10 " later parses as 10.
                String stringValue = ((String) value).trim();
                attributes.put(key, stringValue);
            } else {
                attributes.put(key, value);
            }
	    }
	}

	public static int parseHorizontalPercent(String strValue) {
        int result = 0;
        if (strValue != null && strValue.length() !=0) {
            // For example "Center" gives 50 and "right" gives 100; "left", any other word, null or
            // empty text all give 0.
            if (strValue.equalsIgnoreCase("center")) {
                //html align left, center, right map to 0, 50, 100 percent
                result = 50;
            } else if (strValue.equalsIgnoreCase("right")) {
                result = 100;
            }
        }
        
        return result;
	}

	public static int parseVerticalPercent(String strValue) {
        // The default is the middle: "top" gives 0, "bottom" gives 100, anything else, such as
        // "middle" or null, gives 50.
        int result = 50;
        if (strValue != null && strValue.length() !=0) {
            if (strValue.equalsIgnoreCase("top")) {
                result = 0;
            } else if (strValue.equalsIgnoreCase("bottom")) {
                result = 100;
            }
        }
        
        return result;

	}

	public boolean getBoolean(int id, boolean defValue) {
        Object obj = get(id);
        if (obj != null) {
            if (obj instanceof String) {
                defValue = AppUtil.parseBoolean((String)obj, defValue);
            } else {
                // Any stored value that is not text is cast to Boolean.
                defValue = ((Boolean) obj).booleanValue();
            }
	        }
        return defValue;
	}
    
    // Converts a raw attribute string into its typed value according to the attribute id.
    public static Object convertAttrValue(int type, String value) {
        // Ids not listed below keep the raw string unchanged.
        Object ret = value;
        switch (type) {
        case 194:
        case 215:
        case 222:
        case 232:
        case 269:
        case 520:
        case 527:
        case 557:
        case 558:
        case 646:
        case 656:
        case 657:
        case 713:
        case 767:
        case 775:
            // In this group only the word "false", in any case, gives FALSE; null, empty or other
            // text such as "no" gives TRUE.
            if (value != null && value.equalsIgnoreCase("false")) {
                ret = Boolean.FALSE;
            } else {
                ret = Boolean.TRUE;
            }
            break;
        case 197:
        case 304:
        case 315:
        case 316:
        case 333:
        case 406:
            // These ids take the fallback 0 when the text does not parse.
            ret = NumberUtil.parseNumber(value, 0, true);
            break;
        case 207:
        case 208:
        case 319:
        case 320:
        case 321:
        case 601:
            ret = AppUtil.parseInt(value, 0);
            break;
        case 209:
        case 341:
        case 342:
            ret = AppUtil.parseInt(value, 0);
            break;
        case 210:
            // The cases below differ only in the fallback used for unparseable text: 2, 1, 5, 10,
            // 100 or -1.
            ret = AppUtil.parseInt(value, 2);
            break;
        case 211:
        case 213:
        case 235:
        case 237:
        case 264:
        case 305:
            ret = AppUtil.parseInt(value, 1);
            break;
        case 214:
            ret = AppUtil.parseInt(value, 5);
            break;
        case 229:
            // This id ignores the text and always stores -1.
            ret=-1;
            break;
        case 231:
            // The reverse of the first group: only "true", in any case, gives TRUE; null or other
            // text gives FALSE.
            if (value != null && value.equalsIgnoreCase("true")) {
                ret = Boolean.TRUE;
            } else {
                ret = Boolean.FALSE;
            }
            break;
        case 240:
        case 261:
        case 262:
            // Unparseable colour text falls back to ColorDefaults.defaultColor.
            ret = NumberUtil.parseNumber(value, ColorDefaults.defaultColor, false);
            break;
        case 249:
        case 250:
            ret = AppUtil.parseInt(value, 10);
            break;
        case 301:
            ret = AppUtil.parseInt(value, 100);            
        	break;
        case 302:
        	ret = AppUtil.parseInt(value,-1);
        	break;
        case 306:
        case 307:
        case 311:
        case 387:
        case 718:
            // Same outcome as the first boolean group: null or any text but "false" gives TRUE.
            if (value == null) {
                ret = Boolean.TRUE;
            } else {
                ret = "false".equalsIgnoreCase(value) ? Boolean.FALSE
                        : Boolean.TRUE;
            }
            break;     
        case 312:
            // This id always stores FALSE, whatever the text.
            ret = Boolean.FALSE;
            break;
        case 313:
        case 337:
        case 339:
			ret = parseHorizontalPercent(value);
            break;
        case 338:
        case 340:
            ret = parseVerticalPercent(value);
            break;  
        case 402:
            // The int, defaulting to 0, is narrowed through AppUtil.toShortValue, and for the next
            // id through toCharValue.
            ret = AppUtil.toShortValue(AppUtil.parseInt(value, 0));
            break;
        case 403:
            ret = AppUtil.toCharValue(AppUtil.parseInt(value, 0));
            break;
        default:
            break;
        }
        return ret;
    }

    public void remove(int id) {
        // The id is boxed the same way as the keys given to put, so the entry stored there is
        // found.
        attributes.remove(Integer.valueOf(id));
    }

    /** The stored value of an attribute id as it is, String or typed. */
    public Object getAttribute(int id) {
        return get(id);
    }

    public Object getValue(int id) {
        return get(id);
    }

    public String getAttribute(int id, String defString) {
        return getString(id, defString);
    }

    public boolean getBooleanAttribute(int id, boolean defValue) {
        return getBoolean(id, defValue);
    }

    /** A colour attribute: text is parsed as a colour number, an Integer is used as it is. */
    public int getColor(int id, int defColor, boolean defaultIsLess) {
        return getIntOrDefault(id, defColor, defaultIsLess);
    }

    /** The attributes as written in the page, by name, for components that read them so. */
    private HashMap<String, String> named = new HashMap<String, String>(4);

    public void put(String name, String value) {
        if (name != null && value != null) {
            // The named store is separate: values are neither trimmed nor reflected in the id map,
            // and null names or values are skipped.
            named.put(name, value);
        }
    }

    /** The value written for an attribute name, or null. */
    public Object get(String name) {
        return named.get(name);
    }

    /** The names of the attributes as written. */
    public Set<String> keySet() {
        return named.keySet();
    }

    /** The attributes as written, by name, for a native component that takes them as a map. */
    public Map<String, String> getNamedAttributes() {
        // The live map is returned, so later puts show through it.
        return named;
    }

    /** The page the element belongs to, kept for values that resolve against it. */
    public HtmlPage2 page;

    public void setPage(HtmlPage2 page) {
        // Stored as given; a null page is accepted.
        this.page = page;
    }
	
}
