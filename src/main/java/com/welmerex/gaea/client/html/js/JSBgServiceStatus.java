package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The state of a background upload job as getJobStatus hands it to script; status 0 is
 * finished, 1 not finished.
 */
public class JSBgServiceStatus extends ScriptableObject {

	private static final long serialVersionUID = -8861325587340871125L;

	private String id_;
	private String value_;
	private String type_;
	private int status_;
	private int result_;
	private String resultText_;
	private String startTime_;
	private String endTime_;

	public String jsGet_id() {
		return id_;
	}

	public void jsSet_id(String value) {
		this.id_ = value;
	}

	public String jsGet_value() {
		return value_;
	}

	public void jsSet_value(String value) {
		this.value_ = value;
	}

	public String jsGet_type() {
		return type_;
	}

	public void jsSet_type(String value) {
		this.type_ = value;
	}

	public int jsGet_status() {
		return status_;
	}

	public void jsSet_status(int value) {
		this.status_ = value;
	}

	public int jsGet_result() {
		return result_;
	}

	public void jsSet_result(int value) {
		this.result_ = value;
	}

	public String jsGet_resultText() {
		return resultText_;
	}

	public void jsSet_resultText(String value) {
		this.resultText_ = value;
	}

	public String jsGet_startTime() {
		return startTime_;
	}

	public void jsSet_startTime(String value) {
		this.startTime_ = value;
	}

	public String jsGet_endTime() {
		return endTime_;
	}

	public void jsSet_endTime(String value) {
		this.endTime_ = value;
	}

	@Override
	public String getClassName() {
		return "JSBgServiceStatus";
	}
}
