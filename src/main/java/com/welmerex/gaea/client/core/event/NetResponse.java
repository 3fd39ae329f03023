package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.ParamMap;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.export.ExMobiEngineListener;
import java.util.HashMap;

/**
 * The gateway's answer to a request, for the module that asked (code 45).
 */
public class NetResponse extends ActionEvent {
	public int action;
	public int actionType;
	public String appFile;
	public String appPath;
	public ParamMap attributes = new ParamMap();
	public boolean background;
	public byte[] body;
	public int cacheIndex;
	public String charset;
	public int commandType;
	public byte[] data;
	public int dlgId;
	public ExMobiEngineListener engineListener;
	public int errorCode;
	public int eventType;
	public ParamMap extras = new ParamMap();
	public String failCallback;
	public String fallbackUrl;
	public String filePath;
	public ParamMap headers = new ParamMap();
	public HashMap<String,Integer> intParams = new HashMap<String,Integer>();
	public boolean isBlocking;
	public boolean isUpdate;
	public EventModule listener;
	public boolean needConfirm;
	public Object owner;
	public ParamMap parameters = new ParamMap();
	public HashMap<String,String> params = new HashMap<String,String>();
	public byte[] payload;
	public Object previewMode;
	public ParamMap queryParams = new ParamMap();
	public byte[] rawData;
	public String redirectUrl;
	public int replyType;
	public int requestId;
	public int requestType;
	public double resourceSize;
	public int responseCode;
	public JSResponseInfoValue responseInfo;
	public int sequence;
	public String sessionKey;
	public boolean showError;
	public boolean showProgress;
	public Object sourceId;
	public int status;
	public int subType;
	public String successCallback;
	public Object tag;
	public Object updateInfo;
	public int updateType;
	public HtmlView2 view;
	public int requestMode;

	public NetResponse() {
		super(45);
	}
}
