package com.welmerex.xloc.net.protocol;

import android.content.Context;

import com.welmerex.xloc.service.ErrorCode;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of one location request: http result code, error kind and the server's answer.
 * The server answers JSON whose "resultcode" is "0" on success; each request type's subclass
 * reads the fields of its own answer in parseBody.
 */
public class ResponseHandler {
	public Context context;
	public Object requestTag;

	protected HttpResponseData responseData;
	protected int resultCode;
	protected int errorType = ErrorCode.NONE;
	protected boolean success = true;
	/** The server's message, if it sent one. */
	public String message = "";

	public void setResponseData(HttpResponseData data) {
		this.responseData = data;
		if (data == null || data.body == null || data.body.length == 0) {
			return;
		}
		try {
			JSONObject json = new JSONObject(new String(data.body, "UTF-8"));
			message = json.optString("msg", "");
			if (!"0".equals(json.optString("resultcode", "0"))) {
				success = false;
			}
			parseBody(json);
		} catch (JSONException e) {
			success = false;
		} catch (UnsupportedEncodingException e) {
			success = false;
		}
	}

	/** Reads the type's own fields of a successful answer. */
	protected void parseBody(JSONObject json) throws JSONException {
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	public int getErrorType() {
		return errorType;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success && resultCode == 200;
	}
}
