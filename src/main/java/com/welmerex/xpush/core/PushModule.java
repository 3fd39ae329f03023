package com.welmerex.xpush.core;

import android.content.Context;

import com.welmerex.gaea.client.app.RequestManager;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.EventModule;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.PushRequest;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.listener.PageStack;
import com.welmerex.xpush.connect.PushRegistrar;
import com.welmerex.xpush.data.PushInfo;
import com.welmerex.xpush.data.Subscription;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The push module of the dispatcher (slot 5): carries out the push actions of a page that the
 * logic manager hands it as PushRequests, against the push server and the message store. The
 * server's messages reach the page the way pushed ones do (its onpush, the message list).
 */
public class PushModule extends EventModule {

	@Override
	public short getModuleId() {
		return 5;
	}

	@Override
	public boolean handleEvent(ActionEvent event, Context context) {
		if (!(event instanceof PushRequest)) {
			return event.getType() == 1;
		}
		PushRequest pr = (PushRequest) event;
		PushManager.init();
		String appId = currentAppId();
		switch (pr.action) {
		case 1:
			// the channels (topics) the app keeps, asked of the push server
			List topics = PushManager.subscriptionStore.getTopics(appId);
			ArrayList ids = new ArrayList();
			for (int i = 0; i < topics.size(); i++) {
				ids.add(((String[]) topics.get(i))[0]);
			}
			new PushRegistrar(context).requestTopics(context, ids, null, false);
			return true;
		case 2:
		case 3:
			sendChannels(pr, appId, context);
			return true;
		case 4:
			PushManager.eventHandler.requestPushList();
			return true;
		case 8:
			PushManager.store.removeAll(null);
			return true;
		case 10:
			PushInfo info = new PushInfo();
			try {
				info.docId = Long.parseLong(pr.docId.trim());
			} catch (NumberFormatException e) {
				return false;
			}
			info.channel = pr.channelId;
			PushManager.messageOpener.open(info, context);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Subscribe (2) adds the request's channels to the app's, with the form's other fields as
	 * their parameters; unsubscribe (3) takes them away. The app's channels are kept and the whole
	 * list goes to the push server, which replaces the device's subscriptions with it.
	 */
	private void sendChannels(PushRequest pr, String appId, Context context) {
		List topics = PushManager.subscriptionStore.getTopics(appId);
		List list = new ArrayList();
		for (int i = 0; i < topics.size(); i++) {
			String id = ((String[]) topics.get(i))[0];
			if (pr.channels == null || !pr.channels.contains(id)) {
				Subscription sub = new Subscription();
				sub.id = id;
				list.add(sub);
			}
		}
		if (pr.action == 2 && pr.channels != null) {
			for (int i = 0; i < pr.channels.size(); i++) {
				Subscription sub = new Subscription();
				sub.id = pr.channels.get(i);
				if (pr.customInfo != null && pr.customInfo.size() > 0) {
					sub.params.add(new LinkedHashMap(pr.customInfo));
				}
				list.add(sub);
			}
		}
		PushManager.subscriptionStore.save(list, appId);
		new RequestManager().sendSubscribeRequest(list, context, null, false, appId, new PushRegistrar(context), null);
	}

	/** The app of the page stack in front, or "" with none. */
	private static String currentAppId() {
		PageManager pm = (PageManager) MessageDispatcher.getInstance().getModule(MessageDispatcher.PAGE);
		PageStack stack = pm != null ? pm.currentStack() : null;
		return stack != null && stack.appId != null ? stack.appId : "";
	}
}
