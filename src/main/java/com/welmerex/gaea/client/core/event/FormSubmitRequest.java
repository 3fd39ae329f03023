package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.ParamMap;

/**
 * A form with files that the data manager hands to the connection module as a file upload
 * request (code 76), with the form's url parameters and its origin kept for the reply.
 */
public class FormSubmitRequest extends AppRequest {
	public Object origin;
	public Object originData;
	public int requestId;
	public int requestKind;
	public ParamMap urlParams = new ParamMap();
}
