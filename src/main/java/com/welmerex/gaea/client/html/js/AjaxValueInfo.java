package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.view.HtmlView;

import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * What an ajax, form submit or download request of a page carries: where it goes, what it
 * sends, the callbacks, and, once answered, the response status and body.
 */
public class AjaxValueInfo {

	/** The page whose script sent the request; its script gets the callbacks. */
	public HtmlPage2 mPage;

	public String mUrl = "";

	/** "get" or "post", in any case. */
	public String mMethod = "get";

	/** The request body, or null. */
	public String mData;

	/** Extra request headers, name to value. */
	public HashMap<String, String> mRequestHeader = new HashMap<String, String>();

	public Function mSuccessFunction;

	public Function mFailFunction;

	/** Names of global functions called on success / failure, "" for none. */
	public String mDirectSuccessFunction = "";

	public String mDirectFailFunction = "";

	public int mStatus;

	public byte[] mResponseText;

	public boolean isShowProcess = true;

	public boolean isUrlEncode = true;

	/** Charsets of the request and the response; "" leaves them to the page and the server. */
	public String reqCharset_ = "";

	public String rspCharset_ = "";

	/** Read and connect time-outs in seconds; 0 keeps the defaults. */
	public int timeout_;

	public int connectTimeout;

	/** Where a download is saved, "" for the temporary file; the saved path once done. */
	public String mDirectDownloadPath = "";

	/** The fields of a form submit, {@link DirectFormSubmitInfo} each. */
	public ArrayList<DirectFormSubmitInfo> directSubmitDatas_ = new ArrayList<DirectFormSubmitInfo>();

	/** The page itself, when the page (not its script) asked and takes the response. */
	private HtmlPage2 page_;

	/** The view that asked and takes the response. */
	private HtmlView htmlView_;

	public HtmlPage2 getPage() {
		return page_;
	}

	public void setPage(HtmlPage2 page) {
		this.page_ = page;
	}

	public HtmlView getHtmlView() {
		return htmlView_;
	}

	public void setHtmlView(HtmlView view) {
		this.htmlView_ = view;
	}

	/** The response body as text, in the response charset when one is known. */
	public String getResponseText() {
		if (mResponseText == null) {
			return "";
		}
		if (rspCharset_ != null && rspCharset_.length() > 0) {
			try {
				return new String(mResponseText, rspCharset_);
			} catch (java.io.UnsupportedEncodingException e) {
				return new String(mResponseText);
			}
		}
		return new String(mResponseText);
	}

	/**
	 * Fills the request from the options object a script passes, e.g. {url:"a.jsp", method:"post",
	 * data:"k=v", reqHeader:{...}, successFunction:f, failFunction:g, isShowProgress:false,
	 * reqCharset:"utf-8", rspCharset:"utf-8", timeout:30, connectTimeout:10, urlEncode:true,
	 * savePath:"res:a.zip", formData:[{name:"f", value:"file:/a.png", type:1}, ...]}.
	 */
	public void fill(Object options, HtmlPage2 page) {
		this.mPage = page;
		if (!(options instanceof Scriptable)) {
			return;
		}
		Scriptable opts = (Scriptable) options;
		mUrl = string(opts, "url", mUrl);
		mMethod = string(opts, "method", mMethod);
		mData = string(opts, "data", mData);
		reqCharset_ = string(opts, "reqCharset", reqCharset_);
		rspCharset_ = string(opts, "rspCharset", rspCharset_);
		mDirectDownloadPath = string(opts, "savePath", mDirectDownloadPath);
		Object value = ScriptableObject.getProperty(opts, "successFunction");
		if (value instanceof Function) {
			mSuccessFunction = (Function) value;
		} else if (value instanceof CharSequence) {
			mDirectSuccessFunction = value.toString();
		}
		value = ScriptableObject.getProperty(opts, "failFunction");
		if (value instanceof Function) {
			mFailFunction = (Function) value;
		} else if (value instanceof CharSequence) {
			mDirectFailFunction = value.toString();
		}
		value = ScriptableObject.getProperty(opts, "isShowProgress");
		if (value != Scriptable.NOT_FOUND) {
			isShowProcess = Context.toBoolean(value);
		}
		value = ScriptableObject.getProperty(opts, "urlEncode");
		if (value != Scriptable.NOT_FOUND) {
			isUrlEncode = Context.toBoolean(value);
		}
		value = ScriptableObject.getProperty(opts, "timeout");
		if (value != Scriptable.NOT_FOUND) {
			timeout_ = (int) Context.toNumber(value);
		}
		value = ScriptableObject.getProperty(opts, "connectTimeout");
		if (value != Scriptable.NOT_FOUND) {
			connectTimeout = (int) Context.toNumber(value);
		}
		value = ScriptableObject.getProperty(opts, "reqHeader");
		if (value instanceof Scriptable) {
			Scriptable headers = (Scriptable) value;
			Object[] ids = headers.getIds();
			for (int i = 0; i < ids.length; i++) {
				String key = String.valueOf(ids[i]);
				mRequestHeader.put(key, Context.toString(ScriptableObject.getProperty(headers, key)));
			}
		}
		value = ScriptableObject.getProperty(opts, "formData");
		if (value instanceof NativeArray) {
			NativeArray items = (NativeArray) value;
			for (int i = 0; i < items.getLength(); i++) {
				Object item = items.get(i, items);
				if (item instanceof Scriptable) {
					Scriptable field = (Scriptable) item;
					DirectFormSubmitInfo info = new DirectFormSubmitInfo();
					info.name_ = string(field, "name", "");
					info.value_ = string(field, "value", "");
					Object type = ScriptableObject.getProperty(field, "type");
					info.type_ = type == Scriptable.NOT_FOUND ? 0 : (int) Context.toNumber(type);
					if (info.type_ == 1 && info.value_.startsWith("file:")) {
						info.value_ = info.value_.substring(5);
					}
					directSubmitDatas_.add(info);
				}
			}
		}
	}

	private static String string(Scriptable opts, String name, String def) {
		Object value = ScriptableObject.getProperty(opts, name);
		if (value == Scriptable.NOT_FOUND || value == null
				|| value instanceof org.mozilla.javascript.Undefined) {
			return def;
		}
		return Context.toString(value);
	}
}
