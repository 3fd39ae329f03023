package com.welmerex.gaea.client.html.view;

/**
 * Calls the native script function a page view's web page asked for, on the web view's thread,
 * while the bridge waits for its return value; the script answers through the view's bridge
 * return with the same callback id.
 */
class CallRetStrTask implements Runnable {
	final SyncCallBridge bridge;
	final long callbackId;
	final String methodName;
	final String arg1, arg2, arg3, arg4, arg5, arg6, arg7;

	CallRetStrTask(SyncCallBridge bridge, long callbackId, String methodName, String arg1, String arg2,
			String arg3, String arg4, String arg5, String arg6, String arg7) {
		this.bridge = bridge;
		this.callbackId = callbackId;
		this.methodName = methodName;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.arg3 = arg3;
		this.arg4 = arg4;
		this.arg5 = arg5;
		this.arg6 = arg6;
		this.arg7 = arg7;
	}

	@Override
	public void run() {
		bridge.htmlView.callJsFunctionOnUi(callbackId, methodName, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
	}
}
