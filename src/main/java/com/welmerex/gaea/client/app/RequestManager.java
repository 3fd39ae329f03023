package com.welmerex.gaea.client.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.core.conn.ConnectManager;
import com.welmerex.gaea.client.core.conn.ConnectManager2;
import com.welmerex.gaea.client.net.http.HttpSender;
import com.welmerex.gaea.client.view.LoadingDialog;
import com.welmerex.xpush.TCPPushService;
import com.welmerex.xpush.connect.PushRegistrar;
import com.welmerex.xpush.core.PushManager;
import com.welmerex.xpush.data.Subscription;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;

/**
 * Push subscription requests: sends the services a user subscribed to (or a push on/off switch)
 * to the push server on a SubscribeThread, keeps the callbacks and the server's answer, and sets
 * the connections' proxy for the current network.
 */
public class RequestManager {
	public Function subscribeCallback;
	public Function switchCallback;
	public boolean subscribeShowProgress;
	public boolean switchShowProgress;
	/** true while a subscription list has not been accepted by the server */
	public boolean pendingList = true;
	/** push as the server last confirmed it */
	public boolean enabledFlag;

	/**
	 * Makes both connection queues go through the proxy of the current mobile network, if it has
	 * one.
	 */
	public void initNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return;
		}
		String host = android.net.Proxy.getDefaultHost();
		int port = android.net.Proxy.getDefaultPort();
		if (host != null && host.length() > 0 && port > 0) {
			HttpHost proxy = new HttpHost(host, port);
			ConnectManager.httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			ConnectManager2.httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
	}

	/** Sends both connection queues directly again. */
	public void resetNetwork(Context context) {
		ConnectManager.httpParams.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		ConnectManager2.httpParams.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
	}

	/**
	 * Starts sending a subscription list, or with a null list a push switch, to the push
	 * server's subscribe address (the gateway when no push server is known).
	 */
	public void sendSubscribeRequest(List subscriptions, Context context, Function callback, boolean showProgress,
			String pageId, PushRegistrar registrar, LoadingDialog dialog) {
		String base = AppConfig2.getSetting().isHttps ? PushManager.sslPnsUrl : PushManager.pnsUrl;
		String url;
		if (base != null && base.length() > 0) {
			url = base + "/services/subscribe";
		} else {
			url = AppConfig2.getInstance().getDefaultServerUrl();
		}
		new SubscribeThread(this, subscriptions, callback, showProgress, url, context, dialog, registrar).start();
	}

	/**
	 * The JSON body of a subscription: the device, and per service its id, name, address and
	 * parameters. A null list makes a switch request carrying only the device.
	 */
	public String constructSubsribeServiceData(List subscriptions) {
		JSONObject body = new JSONObject();
		try {
			body.put("deviceid", AppConfig2.getInstance().deviceId);
			if (subscriptions == null) {
				body.put("switch", AppConfig2.getSetting().usePush);
				return body.toString();
			}
			JSONArray services = new JSONArray();
			for (Iterator it = subscriptions.iterator(); it.hasNext();) {
				Subscription sub = (Subscription) it.next();
				JSONObject service = new JSONObject();
				service.put("id", sub.id);
				service.put("name", sub.name);
				service.put("address", sub.address);
				JSONArray params = new JSONArray();
				if (sub.params != null) {
					for (int i = 0; i < sub.params.size(); i++) {
						Map map = (Map) sub.params.get(i);
						JSONObject p = new JSONObject();
						for (Iterator e = map.entrySet().iterator(); e.hasNext();) {
							Map.Entry entry = (Map.Entry) e.next();
							p.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
						}
						params.put(p);
					}
				}
				service.put("params", params);
				services.put(service);
			}
			body.put("services", services);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body.toString();
	}

	/**
	 * Posts the request's body to its url on the calling thread and reads the JSON answer: result
	 * code "0" clears pendingList, and "enabled" (or a successful switch) sets enabledFlag.
	 * headers, contentType and charset add to the request; timeout is in milliseconds, -1 for the
	 * default; proxy routes it; done runs when the answer has been read.
	 */
	public void sendRequest(ConnRequest request, Context context, Map headers, String contentType, String charset,
			long timeout, HttpHost proxy, Runnable done) {
		HttpSender sender = new HttpSender();
		if (request.body != null) {
			sender.setEntity(new ByteArrayEntity(request.body));
		}
		if (timeout > 0) {
			sender.setReadTimeout((int) timeout);
			sender.setConnectTimeout((int) timeout);
		}
		Map<String, String> sendHeaders = new LinkedHashMap<String, String>();
		Map device = RequestHeaders.getHeaders();
		for (Iterator it = device.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			sendHeaders.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
		}
		if (headers != null) {
			for (Iterator it = headers.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				sendHeaders.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			}
		}
		sendHeaders.put("cmd", "SUBSCRIBE");
		sendHeaders.put("cmdtype", String.valueOf(request.cmdType));
		sendHeaders.put("Content-Type", (contentType != null ? contentType : "application/json") + "; charset="
				+ (charset != null ? charset : "UTF-8"));
		if (proxy != null) {
			ConnectManager.httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		try {
			int status = sender.execute(request.url, sendHeaders);
			request.status = status;
			if (status == 200 && sender.body != null) {
				JSONObject reply = new JSONObject(new String(sender.body, "UTF-8"));
				boolean ok = "0".equals(reply.optString("resultcode"));
				if (ok) {
					pendingList = false;
				}
				enabledFlag = reply.has("enabled") ? reply.optBoolean("enabled") : ok;
			}
		} catch (IOException e) {
			request.status = -1;
		} catch (JSONException e) {
			request.status = -1;
		}
		request.complete(true);
		if (done != null) {
			done.run();
		}
	}

	/** Push counts as connected while it is switched on, confirmed by the server and the device is online. */
	public void checkPushState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		PushManager.connected = AppConfig2.getSetting().usePush && enabledFlag && info != null && info.isConnected();
	}

	/** Stops the TCP push service and forgets the subscription. */
	public void stopPush(Context context) {
		Intent tcp = new Intent(context, TCPPushService.class);
		context.stopService(tcp);
		PushManager.subscribed = false;
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		sp.edit().putBoolean("pushSubscribed", false).commit();
	}
}
