package com.welmerex.push;

import android.os.Message;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.xloc.log.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a page's push connection to the server's host on the handler's port and registers the
 * handler's topic, then reports the outcome to the handler as message 8 (a Boolean). The socket
 * is opened on a thread of its own, since the task is posted to the main thread.
 */
class ConnectTask implements Runnable {
	/** Seconds without any frame after which the connection counts as lost. */
	private static final int HEARTBEAT_TIMEOUT = 90;

	final TcpPushHandler handler;

	ConnectTask(TcpPushHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				ClientSettings settings = AppConfig2.getSetting();
				String host = settings != null && settings.pushIp != null && settings.pushIp.length() > 0
						? settings.pushIp : (settings != null ? settings.ip : "");
				try {
					TcpConnection connection = new TcpConnection(host, handler.port, HEARTBEAT_TIMEOUT);
					JSONObject register = new JSONObject();
					register.put("cmd", "register");
					register.put("deviceid", AppConfig2.getInstance().deviceId != null ? AppConfig2.getInstance().deviceId : "");
					register.put("topic", handler.topic != null ? handler.topic : "");
					success = connection.send(register.toString());
					if (success) {
						handler.connection = connection;
					} else {
						connection.close();
					}
				} catch (IOException e) {
					Logger.log("TCPPush connect to " + host + ":" + handler.port + " failed: " + e.getMessage());
				} catch (JSONException e) {
					Logger.log("TCPPush register " + e.getMessage());
				}
				Message msg = Message.obtain();
				msg.what = 8;
				msg.obj = Boolean.valueOf(success);
				handler.sendMessage(msg);
			}
		}).start();
	}
}
