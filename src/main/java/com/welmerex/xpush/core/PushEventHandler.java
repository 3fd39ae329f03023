package com.welmerex.xpush.core;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.xloc.log.Logger;
import com.welmerex.xpush.data.PushInfo;
import com.welmerex.xpush.data.PushResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands push messages to the client: a message from the TCP connection or from the server's push
 * list is stored and broadcast to EventBroadcastReceiver under the action its type names.
 */
public class PushEventHandler {

	/**
	 * Asks the push server for the messages waiting for this device (POST
	 * /services/pushlist) on a new thread, and delivers each one.
	 */
	public void requestPushList() {
		final Context context = PushManager.getContext();
		if (context == null || PushManager.pnsUrl == null || PushManager.pnsUrl.length() == 0) {
			return;
		}
		final Object marker = new Object();
		synchronized (PushManager.pendingRequests) {
			PushManager.pendingRequests.add(marker);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map headers = new LinkedHashMap();
					HeaderUtil.addHeaders(headers);
					JSONObject body = new JSONObject();
					body.put("deviceid", AppConfig2.getInstance().deviceId != null ? AppConfig2.getInstance().deviceId : "");
					PushResponse rsp = PushManager.httpClient.execute(PushManager.pnsUrl + "/services/pushlist", headers,
							body.toString(), 30000);
					if (rsp.status == 200 && rsp.body.length() > 0) {
						JSONArray messages = new JSONObject(rsp.body).optJSONArray("messages");
						for (int i = 0; messages != null && i < messages.length(); i++) {
							JSONObject m = messages.getJSONObject(i);
							deliver(context, m.optString("id"), m.optString("type"), m.optString("content"));
						}
					}
				} catch (JSONException e) {
					Logger.log("xpush---pushlist " + e.getMessage());
				} finally {
					synchronized (PushManager.pendingRequests) {
						PushManager.pendingRequests.remove(marker);
					}
				}
			}
		}).start();
	}

	/**
	 * Delivers one message: "bomb" goes to the data-wipe action, "location", "getlocationtask" and
	 * "uploadlog" to the location task action, any other type (Notify, App, appinstall) is kept
	 * in the message store and goes to the direct push action.
	 */
	public void deliver(Context context, String id, String type, String content) {
		String pkg = context.getApplicationInfo().packageName;
		Intent intent;
		if ("bomb".equalsIgnoreCase(type)) {
			intent = new Intent(pkg + "com.fh.xpush.derecttcppush.bomb");
		} else if ("location".equalsIgnoreCase(type) || "getlocationtask".equalsIgnoreCase(type)
				|| "uploadlog".equalsIgnoreCase(type)) {
			intent = new Intent(pkg + "com.fh.xpush.derecttcppush.locationtask");
			intent.putExtra("locationtasktype", type);
			intent.putExtra("pushmsgcontent", content);
			intent.putExtra("drectpushid", id);
		} else {
			store(id, content);
			intent = new Intent(pkg + "com.fh.xpush.derecttcppush");
			intent.putExtra("pushmsgtype", type);
			intent.putExtra("pushmsgcontent", content);
			intent.putExtra("drectpushid", id);
		}
		intent.setPackage(pkg);
		context.sendBroadcast(intent);
	}

	private void store(String id, String content) {
		PushInfo info = new PushInfo();
		info.recordId = AppUtil.parseInt(id, -1);
		info.pushId = id;
		info.docId = info.recordId;
		info.receiveDate = AppUtil.getTimeString(System.currentTimeMillis());
		try {
			JSONObject json = new JSONObject(content);
			info.title = json.optString("title", "");
			info.channel = json.optString("titlehead", "");
			info.appId = json.optString("app", "");
			info.pageUrl = json.optString("page", "");
			info.hasAttach = json.optString("hasattach", "false");
		} catch (JSONException e) {
			info.title = content;
		}
		PushManager.store.add(info);
	}
}
