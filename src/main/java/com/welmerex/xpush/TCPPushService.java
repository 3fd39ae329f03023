package com.welmerex.xpush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.push.TcpConnection;
import com.welmerex.xloc.log.Logger;
import com.welmerex.xpush.core.PushManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the device's TCP connection to the push server: it registers the device id, answers the
 * server's heartbeats with its own every pushfrequency seconds, hands each pushed message to
 * PushManager.eventHandler, and reconnects after a loss or a network change.
 */
public class TCPPushService extends Service {
	/** Seconds without any frame from the server after which the connection counts as lost. */
	private static final int HEARTBEAT_TIMEOUT = 90;
	/** Milliseconds to wait before connecting again. */
	private static final long RETRY_DELAY = 10000;

	private PushThread pushThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PushManager.appContext = getApplicationContext();
		if (AppConfig2.getSetting() == null) {
			AppConfig2.getInstance().init2(this, 0, true);
		}
		PushManager.init();
		boolean netChange = intent != null && intent.getBooleanExtra("com.welmerex.tcppush.net.change", false);
		if (pushThread != null && pushThread.isAlive() && !netChange) {
			return START_STICKY;
		}
		if (pushThread != null) {
			pushThread.shutdown();
		}
		pushThread = new PushThread(PushManager.tcpHost, PushManager.tcpPort);
		pushThread.start();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (pushThread != null) {
			pushThread.shutdown();
			pushThread = null;
		}
		PushManager.state = "";
		PushManager.connected = false;
		super.onDestroy();
	}

	/** The connection loop of one host and port, until shutdown. */
	private class PushThread extends Thread {
		private final String host;
		private final int port;
		private volatile boolean running = true;
		private TcpConnection connection;

		PushThread(String host, int port) {
			super("TCPPush");
			this.host = host;
			this.port = port;
		}

		void shutdown() {
			running = false;
			TcpConnection c = connection;
			if (c != null) {
				c.close();
			}
			interrupt();
		}

		@Override
		public void run() {
			while (running) {
				try {
					connection = new TcpConnection(host, port, HEARTBEAT_TIMEOUT);
					JSONObject register = new JSONObject();
					register.put("cmd", "register");
					register.put("deviceid", deviceId());
					connection.send(register.toString());
					serve(connection);
				} catch (IOException e) {
					Logger.log("TCPPush connection to " + host + ":" + port + " lost: " + e.getMessage());
				} catch (NumberFormatException e) {
					Logger.log("TCPPush bad frame: " + e.getMessage());
				} catch (JSONException e) {
					Logger.log("TCPPush " + e.getMessage());
				} finally {
					if (connection != null) {
						connection.close();
						connection = null;
					}
					PushManager.connected = false;
					PushManager.state = "";
				}
				if (!running) {
					break;
				}
				try {
					Thread.sleep(RETRY_DELAY);
				} catch (InterruptedException e) {
					break;
				}
			}
		}

		private void serve(TcpConnection conn) throws IOException {
			long heartbeat = Math.max(5, AppConfig2.getSetting().pushFrequency) * 1000L;
			long lastSent = System.currentTimeMillis();
			while (running) {
				if (conn.isHeartbeatTimeout() || !conn.isConnected()) {
					throw new IOException("heartbeat timeout");
				}
				if (conn.waitForData(200)) {
					String message = conn.readMessage();
					if (message != null) {
						handle(message);
					}
				}
				if (System.currentTimeMillis() - lastSent >= heartbeat) {
					if (!conn.send("{\"cmd\":\"heartbeat\"}")) {
						throw new IOException("heartbeat not sent");
					}
					lastSent = System.currentTimeMillis();
				}
			}
		}

		private void handle(String message) {
			try {
				JSONObject json = new JSONObject(message);
				String cmd = json.optString("cmd");
				if ("registered".equals(cmd)) {
					PushManager.connected = true;
					PushManager.state = "connected";
					PushManager.userStore.addUser(deviceId());
				} else if ("push".equals(cmd)) {
					PushManager.eventHandler.deliver(TCPPushService.this, json.optString("id"), json.optString("type"),
							json.optString("content"));
				}
			} catch (JSONException e) {
				Logger.log("TCPPush unreadable message: " + message);
			}
		}

		private String deviceId() {
			String id = AppConfig2.getInstance().deviceId;
			return id != null ? id : "";
		}
	}
}
