package com.welmerex.gaea.client.html.view;

/**
 * Calls the native script function a web view element's page asked for, on the UI thread, while
 * the bridge waits for its return value. The first argument names the method, the second the
 * plug-in, the next four are parameters and the last is the view argument; the script answers
 * through the element's bridge return with the same call id.
 */
class CallRetRunnable implements Runnable {
	final JsCallBridge bridge;
	final long callId;
	final String funcName;
	final String arg1, arg2, arg3, arg4, arg5, arg6, arg7;

	CallRetRunnable(JsCallBridge bridge, long callId, String funcName, String arg1, String arg2, String arg3,
			String arg4, String arg5, String arg6, String arg7) {
		this.bridge = bridge;
		this.callId = callId;
		this.funcName = funcName;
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
		bridge.owner.callJsFunctionOnUiThread(callId, funcName, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
	}
}
