/*
 * Script-side wrapper for a ButtonElement that maps script properties onto the element. onclick
 * reads and writes its href, objName and type both return getType2, and target lives in attribute
 * 234. setView must be called first to bind button_.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.view.ButtonElement;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.util.AppUtil;

public class JSButtonValue extends JSCtrlValue {

	private static final long serialVersionUID = 3558511492531147003L;

	private ButtonElement button_;
	
	public String jsGet_name() {
		return this.button_.getName();
	}

	public void jsSet_disabled(boolean val) {
		this.button_.setDisabled(val);
	}
	
	public boolean jsGet_disabled() {
		return this.button_.isDisabled();
	}
	
	public void jsSet_className(String val) {
		this.button_.setText(val);
	}
	
	public String jsGet_className() {
		return this.button_.getCssClass();
	}
	
	public Object jsGet_style() {
		return super.jsGet_style();
	}
	
	public String jsGet_onclick() {
		return this.button_.getHref();
	}
	
	public String jsGet_target() {
		// Falls back to _blank when attribute 234 is unset, which matches the default that
		// jsSet_target applies.
		return this.button_.getAttributes().getString(234,"_blank");
	}
	
	public String jsGet_objName() {
		return button_.getType2();
	}

	public void jsSet_onclick(String val) {
		this.button_.setHref(val);
	}

	public void jsFunction_focus() {
		this.button_.requestFocus(true);
	}
	
	public void jsFunction_blur() {
		this.button_.requestFocus(false);
	}
	
	public void jsFunction_click() {
		button_.getPage().focusView = null;
    	button_.performClick();
	}
	
	public void jsSet_target(String val) {
		AttrMap atts = button_.getAttributes();
		
		// Only _self, _parent, _top and _blank are kept; anything else, including null, is stored
		// as _blank. targetCode is then recomputed from the stored value, so the attribute and the
		// code stay in step.
		if("_self".equals(val) || "_parent".equals(val) || "_top".equals(val) || "_blank".equals(val)){
		}else{
			val = "_blank";
		}
    	atts.put(234,val);
    	button_.targetCode=AppUtil.getTargetType(val);
	}
	
	public void jsSet_value(String val) {
		this.button_.setValue(val);
	}
	
	public String jsGet_value() {
		return this.button_.getValue();
	}
	
	public String jsGet_type() {
		return button_.getType2();
	}
	public ButtonElement getView(){
		return button_;
	}
	
	public String jsGet_id() {
		return this.button_.getIdentifier();
	}

	@Override
	public String getClassName() {
		return "JSButtonValue";
	}
	
	@Override
	public void setView(HtmlView2 v) {
		super.setView(v);
		button_ = (ButtonElement) v;
	}
}
