package be.mirenia.swiftp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import android.support.v4.content.LocalBroadcastManager;

/**
 * The FTP server. Started and stopped by the FTP screens; while it runs it accepts clients on the
 * device's Wi-Fi address and the configured port (settings "portNum", "isAnonymous", "username",
 * "password") and serves the folder in {@link Globals#getRootDir()}, one {@link FtpSession}
 * thread per client. It announces STARTED, STOPPED and FAILEDTOSTART through the local broadcast
 * manager.
 */
public class FTPServerService extends Service implements Runnable {
	static final String TAG = "ftp";
	static final String ACTION_STARTED = "be.mirenia.swiftp.FTPServerService.STARTED";
	static final String ACTION_STOPPED = "be.mirenia.swiftp.FTPServerService.STOPPED";
	static final String ACTION_FAILEDTOSTART = "be.mirenia.swiftp.FTPServerService.FAILEDTOSTART";
	private static final String PREFS_NAME = "exmobi_ftp_settings";
	private static final String CHANNEL_ID = "exmobi_ftp";
	private static final int NOTIFICATION_ID = 2121;

	private static Thread serverThread;
	private static volatile boolean running;

	private ServerSocket listenSocket;
	private final List<FtpSession> sessions = new ArrayList<FtpSession>();
	private volatile boolean shouldExit;

	/** Whether the server is accepting clients. */
	public static boolean isRunning() {
		return running && serverThread != null && serverThread.isAlive();
	}

	/** The settings the FTP screens edit and the server reads. */
	public static SharedPreferences getPreferences() {
		return Globals.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The configured port (2121 unless set). */
	public static int getPort() {
		return getPreferences().getInt("portNum", 2121);
	}

	/** Whether the device is connected to a Wi-Fi network. */
	public static boolean isWifiConnected() {
		Context ctx = Globals.getAppContext();
		if (ctx == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	/**
	 * The device's Wi-Fi address, the one clients connect to, or null when there is none: the
	 * address Wi-Fi reports, else the IPv4 address of a "wlan" interface.
	 */
	public static InetAddress getLocalAddress() {
		Context ctx = Globals.getAppContext();
		if (ctx != null) {
			WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wm != null && wm.getConnectionInfo() != null) {
				int ip = wm.getConnectionInfo().getIpAddress();
				if (ip != 0) {
					byte[] bytes = { (byte) (ip & 0xff), (byte) ((ip >> 8) & 0xff),
							(byte) ((ip >> 16) & 0xff), (byte) ((ip >> 24) & 0xff) };
					try {
						return InetAddress.getByAddress(bytes);
					} catch (UnknownHostException e) {
						return null;
					}
				}
			}
		}
		try {
			Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
			while (nets != null && nets.hasMoreElements()) {
				NetworkInterface ni = nets.nextElement();
				if (!ni.getName().startsWith("wlan") || !ni.isUp()) {
					continue;
				}
				Enumeration<InetAddress> addrs = ni.getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress a = addrs.nextElement();
					if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
						return a;
					}
				}
			}
		} catch (IOException e) {
			Log.w(TAG, "Cannot list network interfaces", e);
		}
		return null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (Globals.getAppContext() == null) {
			Globals.setAppContext(getApplicationContext());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (isRunning()) {
			return START_STICKY;
		}
		shouldExit = false;
		running = true;
		serverThread = new Thread(this, "ftp-server");
		serverThread.start();
		return START_STICKY;
	}

	/** Accepts clients until the service is destroyed. */
	public void run() {
		File root = Globals.getRootDir();
		if (root == null) {
			root = new File("/");
			Globals.setRootDir(root);
		}
		InetAddress wifiAddress = getLocalAddress();
		try {
			if (wifiAddress == null) {
				throw new IOException("No Wi-Fi address");
			}
			listenSocket = new ServerSocket();
			listenSocket.setReuseAddress(true);
			listenSocket.bind(new InetSocketAddress(wifiAddress, getPort()));
		} catch (IOException e) {
			Log.w(TAG, "Cannot listen on port " + getPort(), e);
			Globals.setLastError(e.getMessage());
			running = false;
			broadcast(ACTION_FAILEDTOSTART);
			stopSelf();
			return;
		}
		showNotification();
		broadcast(ACTION_STARTED);
		// the widget updater makes its Handler on first use, so it runs on the main thread
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				WidgetUiUpdater.onServerStarted();
			}
		});
		while (!shouldExit) {
			Socket client;
			try {
				client = listenSocket.accept();
			} catch (IOException e) {
				break;
			}
			FtpSession session = new FtpSession(client, root, this);
			synchronized (sessions) {
				sessions.add(session);
			}
			session.start();
		}
		running = false;
	}

	/** Called by a session when its client has gone. */
	void sessionEnded(FtpSession session) {
		synchronized (sessions) {
			sessions.remove(session);
		}
	}

	private void broadcast(String action) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
	}

	private void showNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		InetAddress address = getLocalAddress();
		String text = address == null ? "" : "ftp://" + address.getHostAddress() + ":" + getPort();
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "FTP server",
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(android.R.drawable.stat_sys_upload).setContentTitle("FTP server")
				.setContentText(text).setOngoing(true);
		nm.notify(NOTIFICATION_ID, builder.build());
	}

	@Override
	public void onDestroy() {
		shouldExit = true;
		running = false;
		if (listenSocket != null) {
			try {
				listenSocket.close();
			} catch (IOException e) {
				Log.w(TAG, "Closing the listen socket", e);
			}
		}
		List<FtpSession> open;
		synchronized (sessions) {
			open = new ArrayList<FtpSession>(sessions);
			sessions.clear();
		}
		for (FtpSession session : open) {
			session.close();
		}
		if (serverThread != null) {
			try {
				serverThread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			serverThread = null;
		}
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancel(NOTIFICATION_ID);
		}
		broadcast(ACTION_STOPPED);
		WidgetUiUpdater.onServerStopped();
		super.onDestroy();
	}
}
