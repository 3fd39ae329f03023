package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.conn.ConnectManager2;

/**
 * A script download straight from the target server (ConnectManager2), saved to savePath.
 */
public class JSDirectDownloadValue extends JSRequestValue {

	private static final long serialVersionUID = 8126004471633390237L;

	public JSDirectDownloadValue() {
	}

	public JSDirectDownloadValue(JSWindowValue window, Object[] args) {
		super(window, args);
	}

	@Override
	public void jsFunction_send() {
		ConnectManager2.getInstance(2).sendDownload(this);
	}

	/** Where the file was saved, once done. */
	public String jsGet_savePath() {
		return ajaxInfo.mDirectDownloadPath;
	}

	@Override
	public String getClassName() {
		return "JSDirectDownloadValue";
	}
}
