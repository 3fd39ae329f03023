package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.FormView;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * The answer to a page form's submit as its success or fail callback gets it: the form's
 * callbacks go with the request, and the status and response text come back in it.
 */
public class JSFormResponse extends ScriptableObject {

	private static final long serialVersionUID = 1467309484301585723L;

	private FormView form_;
	private Function success_;
	private Function fail_;
	private String successStr_;
	private String failStr_;
	private String responseText_;
	private int status_;

	public String jsGet_responseText() {
		return responseText_;
	}

	public int jsGet_status() {
		return status_;
	}

	public FormView getForm() {
		return form_;
	}

	public void setForm(FormView form) {
		this.form_ = form;
	}

	public Function getSuccess() {
		return success_;
	}

	public void setSuccess(Function success) {
		this.success_ = success;
	}

	public Function getFail() {
		return fail_;
	}

	public void setFail(Function fail) {
		this.fail_ = fail;
	}

	public String getSuccessStr() {
		return successStr_;
	}

	public void setSuccessStr(String successStr) {
		this.successStr_ = successStr;
	}

	public String getFailStr() {
		return failStr_;
	}

	public void setFailStr(String failStr) {
		this.failStr_ = failStr;
	}

	public String getResponseText() {
		return responseText_;
	}

	public void setResponseText(String text) {
		this.responseText_ = text;
	}

	public int getStatus() {
		return status_;
	}

	public void setStatus(int status) {
		this.status_ = status;
	}

	@Override
	public String getClassName() {
		return "JSFormResponse";
	}
}
