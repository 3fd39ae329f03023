package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.view.HtmlView2;

/**
 * Base of the script objects that stand for an element of the page (a button, the body, a
 * camera ...): it holds the element's view and the page, and gives scripts the element's style.
 */
public class JSCtrlValue extends JSScriptValue {

	private static final long serialVersionUID = -1526931870946374440L;

	/** The page of the element, when the object was bound to one. */
	protected HtmlPage2 window_;

	private HtmlView2 view_;

	private JSStyleValue style_;

	public String jsGet_id() {
		return view_ != null ? view_.id : null;
	}

	/** The element's style object, made on first use. */
	public Object jsGet_style() {
		if (view_ == null) {
			return null;
		}
		if (style_ == null) {
			style_ = new JSStyleValue();
			style_.setView(view_);
			if (getParentScope() != null) {
				style_.setParentScope(getParentScope());
				JScript js = view_.getPage() != null ? view_.getPage().jsScript : null;
				if (js != null) {
					style_.setPrototype(js.prototypeOf(JSStyleValue.class));
				}
			}
		}
		return style_;
	}

	/** The element's value, as its view holds and submits it. */
	public String jsGet_value() {
		return view_ != null ? view_.getValue() : null;
	}

	public void jsSet_value(String value) {
		if (view_ != null) {
			view_.setValue(value);
		}
	}

	public HtmlView2 getView() {
		return view_;
	}

	public void setView(HtmlView2 v) {
		this.view_ = v;
		this.style_ = null;
		if (v != null && v.getPage() instanceof HtmlPage) {
			this.window_ = (HtmlPage) v.getPage();
		}
	}

	/** Binds the object to a page when it stands for no single view. */
	public void setValue(HtmlPage2 p) {
		this.window_ = p;
	}

	/** Drops the element and its style. */
	public void release() {
		this.view_ = null;
		this.style_ = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		release();
		this.window_ = null;
	}

	@Override
	public String getClassName() {
		return "JSCtrlValue";
	}
}
