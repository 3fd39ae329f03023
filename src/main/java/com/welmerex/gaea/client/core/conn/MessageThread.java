package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.ActionEvent;

/**
 * Background thread of the connect module: a message with what=2 carries an event that is routed
 * to its connection off the UI thread.
 */
public class MessageThread extends HandlerThread {
	private final ConnectModule module;
	private Handler handler;

	public MessageThread(ConnectModule module) {
		super("MessageThread");
		this.module = module;
	}

	private synchronized Handler getHandler() {
		if (handler == null && getLooper() != null) {
			handler = new Handler(getLooper()) {
				public void handleMessage(Message msg) {
					if (msg.what == 2 && msg.obj instanceof ActionEvent) {
						module.dispatchRequest((ActionEvent) msg.obj, GaeaManager.getAppContext());
					}
				}
			};
		}
		return handler;
	}

	public void sendMessage(Message message) {
		Handler h = getHandler();
		if (h != null) {
			h.sendMessage(message);
		}
	}

	/** Stops the looper once the queued messages are done. */
	public void shutdown() {
		quitSafely();
	}
}
