package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.ParamMap;
import java.util.HashMap;

/**
 * Submits a form through the data manager.
 */
public class FormSubmitRequest extends ActionEvent {
	public ParamMap fileParams = new ParamMap();
	public HashMap<String,String> headers = new HashMap<String,String>();
	public Object origin;
	public Object originData;
	public Object owner;
	public int requestId;
	public int requestKind;
	public ParamMap urlParams = new ParamMap();
}
