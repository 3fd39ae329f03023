package com.welmerex.gaea.client.core.conn;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.welmerex.gaea.client.app.ConnRequest;

/**
 * Worker thread of one connection queue. Message what=2 carries a ConnectManager request and
 * what=101 a ConnectManager2 request; each is sent on this thread, a failed queue request is
 * reported through the manager, and the manager is then asked to start its next request.
 */
public class ConnectThread extends HandlerThread {
	private final ConnectManager manager;
	private final ConnectManager2 manager2;
	private Handler handler;

	public ConnectThread(ConnectManager manager) {
		super("ConnectThread");
		this.manager = manager;
		this.manager2 = null;
	}

	public ConnectThread(ConnectManager2 manager2) {
		super("ConnectThread2");
		this.manager = null;
		this.manager2 = manager2;
	}

	/** The handler of this thread's looper, made once the looper runs. */
	private synchronized Handler getHandler() {
		if (handler == null) {
			Looper looper = getLooper();
			if (looper == null) {
				return null;
			}
			handler = new Handler(looper) {
				public void handleMessage(Message msg) {
					process(msg);
				}
			};
		}
		return handler;
	}

	private void process(Message msg) {
		if (!(msg.obj instanceof ConnRequest)) {
			return;
		}
		ConnRequest request = (ConnRequest) msg.obj;
		if (msg.what == 2 && manager != null) {
			boolean ok = request.send(manager.context);
			if (!ok && !request.canceled) {
				manager.handleFailure(7001, request, manager.context);
			}
			request.setFinished(true);
			// The connect request (type 12) holds every queue back until it is answered; once it
			// has been, the queues go on.
			if (request.eventType == 12) {
				ConnectManager.waiting = false;
				startOthers(manager.context);
			}
			manager.sendNext(manager.context);
		} else if (msg.what == 101 && manager2 != null) {
			manager2.dispatchRequest(request);
			request.send(manager2.context);
			manager2.sendRequests(manager2.context);
		}
	}

	/** Starts the requests the other queues held back while the connect request was out. */
	private void startOthers(Context context) {
		ConnectManager[] queues = { WebConnection.getInstance(), ChannelConnection.getInstance(),
				PushConnection.getInstance() };
		for (int i = 0; i < queues.length; i++) {
			if (queues[i] != manager) {
				queues[i].sendNext(context);
			}
		}
	}

	public void sendMessage(Message message) {
		Handler h = getHandler();
		if (h != null) {
			h.sendMessage(message);
		}
	}

	public void postMessage(Message message) {
		sendMessage(message);
	}

	/** Stops the looper after the messages already queued. */
	public void shutdown() {
		quitSafely();
	}
}
