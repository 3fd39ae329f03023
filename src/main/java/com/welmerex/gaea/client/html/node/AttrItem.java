package com.welmerex.gaea.client.html.node;

import com.welmerex.gaea.client.util.AppUtil;

import java.util.Objects;

/**
 * One attribute's name, numeric type, value and display data. Every constructor leaves namespace
 * as an empty string, not null.
 */
public class AttrItem {
	public String namespace;
	public String name;
	public Short type = (short) 1;
	public String parent = null;
	public String value = "";
	public String defaultValue;
	public boolean required = false;
	public boolean enabled = false;
	public String label = "";
	public String description;
	public String extraData = null;
	public String extraInfo = null;
	public String mimeType;
	/** Link data when the item describes a link to open: address, its kind and how to open it. */
	public String url;
	public String urlType;
	public String target;
	public String fileName;
	public String basePath;
	public String charset;
	public String pageId;
	public String source;
	public String style;
	
    public AttrItem() {
        this.namespace = "";
    }

    /***
     * Constructor
     * @param n [String,String] Attribute name
     * @param t [String,String] Attribute type name
     * @param default_val [String,String] Attribute value
     */
    public AttrItem(String n, String t, String default_val) {
        this.name = n;
        // The type arrives as text and is converted by AppUtil.parseShort, then stored boxed as a
        // Short.
        this.type = AppUtil.parseShort(t);
        this.value = default_val;
        this.namespace = "";
        this.required = false;
        this.label = "";
    }

    /***
     * Constructor
     * @param n [String,String] Attribute name
     * @param t [short,short] Attribute type value
     * @param default_val [String,String] Attribute value
     */
    public AttrItem(String n, short t, String default_val){
        this.name = n;
        this.type = t;
        this.namespace = "";
        this.value = default_val;
        this.required = false;
        this.label = "";
    }
    /**
     * Items match when the names are equal and the type fields compare equal. Otherwise this falls
     * back to Object identity.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof AttrItem)) {
            return false;
        }
        AttrItem item = (AttrItem) obj;
        if (item.name.equals(this.name) && Objects.equals(item.type, this.type)) {
            return true;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }
    

}
