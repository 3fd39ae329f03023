package com.welmerex.xpush.core;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.xpush.client.PushClient;
import com.welmerex.xpush.data.PushInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The push state of the client: the push server's addresses, the stores of messages, topics and
 * users, the http client and event handler, and the flags of registration and connection.
 */
public class PushManager {
	public static final PushManager instance = new PushManager();

	public static Context appContext;
	public static PushClient pushClient;
	public static PushService pushService;
	public static PushEventHandler eventHandler = new PushEventHandler();
	/** Push-list requests still waiting for the server's answer. */
	public static List pendingRequests = new ArrayList();
	public static PushHttpClient httpClient = new PushHttpClient();

	public static final MessageStore store = new MessageStore();
	public static final SubscriptionStore subscriptionStore = new SubscriptionStore();
	public static final UserStore userStore = new UserStore();
	public static final MessageOpener messageOpener = new MessageOpener();

	/** http address of the push server, and its https form. */
	public static String pnsUrl;
	public static String sslPnsUrl;
	/** Version the push server reported; null until the saved state has been read. */
	public static String serverVersion;
	/** Host and port of the push server's TCP connection. */
	public static String tcpHost = "";
	public static int tcpPort;

	public static boolean subscribed;
	public static boolean connected;
	public static boolean useTcp;
	public static boolean udpEnabled;
	/** "connected" while the TCP push connection is up, "" once it is released. */
	public static String state = "";

	/** The context push runs with: the one set here, or the client's. */
	static Context getContext() {
		return appContext != null ? appContext : GaeaManager.getAppContext();
	}

	/**
	 * Reads the push server from the settings: its http address (pnsurl, else puship and
	 * pushport) saved where the registrar reads it, and its TCP address (pnstcpurl "host:port",
	 * else puship and pushport).
	 */
	public static synchronized void init() {
		if (appContext == null) {
			appContext = GaeaManager.getAppContext();
		}
		ClientSettings settings = AppConfig2.getSetting();
		if (settings == null) {
			return;
		}
		useTcp = settings.supportTcpPush;
		String host = settings.pushIp != null && settings.pushIp.length() > 0 ? settings.pushIp : settings.ip;
		String url = settings.pnsUrl != null && settings.pnsUrl.length() > 0 ? settings.pnsUrl
				: "http://" + host + ":" + settings.pushPort;
		String sslUrl = settings.pnsSslUrl != null && settings.pnsSslUrl.length() > 0 ? settings.pnsSslUrl : url;
		tcpHost = host;
		tcpPort = settings.pushPort;
		String tcpUrl = settings.pnsTcpUrl;
		if (tcpUrl != null && tcpUrl.indexOf(':') > 0) {
			tcpHost = tcpUrl.substring(0, tcpUrl.lastIndexOf(':'));
			try {
				tcpPort = Integer.parseInt(tcpUrl.substring(tcpUrl.lastIndexOf(':') + 1).trim());
			} catch (NumberFormatException e) {
				tcpPort = settings.pushPort;
			}
		}
		if (appContext != null) {
			SharedPreferences sp = appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
			if (sp.getString("pushPNSUrl", "").length() == 0) {
				sp.edit().putString("pushPNSUrl", url).putString("pushSslPNSUrl", sslUrl).commit();
			}
		}
		if (pnsUrl == null || pnsUrl.length() == 0) {
			pnsUrl = url;
			sslPnsUrl = sslUrl;
		}
	}

	/** Starts the push service with appContext, reading the settings first. */
	public static synchronized void start() {
		init();
		if (pushService == null) {
			pushService = new PushService(getContext());
		}
		pushService.start();
	}

	/** Releases the push state of this process: pending requests, the service and the flags. */
	public void stop() {
		synchronized (pendingRequests) {
			pendingRequests.clear();
		}
		pushService = null;
		connected = false;
		state = "";
	}

	/**
	 * Forgets the push server after the client was pointed at another server: the next init and
	 * registration read its addresses from the new settings.
	 */
	public void resetServer(String version) {
		serverVersion = version;
		pnsUrl = null;
		sslPnsUrl = null;
		subscribed = false;
	}

	/** Forgets the messages and topics of an app that was removed. */
	public void removeApp(String appId) {
		store.removeAll(appId);
		subscriptionStore.removePage(appId);
	}

	/**
	 * Closes the push message of a "closepush(appid, docid)" action: marks the messages with that
	 * doc id read and takes the push notification off the status bar. False when none has it.
	 */
	public boolean closePush(String docId) {
		long id;
		try {
			id = Long.parseLong(docId.trim());
		} catch (NumberFormatException e) {
			return false;
		}
		boolean found = false;
		ArrayList<PushInfo> list = store.query(null);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).docId == id) {
				store.markRead(list.get(i).recordId);
				found = true;
			}
		}
		Context context = getContext();
		if (found && context != null) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(AppUtil.getResId(context, "R.drawable.exmobi_xpush_logo"));
		}
		return found;
	}
}
