package com.welmerex.xloc.net.protocol;

/**
 * A request to the location server: its type (see LocalServiceManager.getRequestUrl), its body
 * text, the status it reports (type 1) and a tag the answer carries back.
 */
public class BaseRequest {
	public Object requestTag;
	public int status;
	private final int requestType;
	private String requestBody = "";

	public BaseRequest(int requestType) {
		this.requestType = requestType;
	}

	public int getRequestType() {
		return requestType;
	}

	public String getRequestBody() {
		return requestBody;
	}

	public void setRequestBody(String body) {
		this.requestBody = body != null ? body : "";
	}
}
