package com.welmerex.xpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.PageHarness;
import com.welmerex.xpush.core.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import pushserver.PushServer;

/**
 * With the app started and its home page on screen, a message sent through the push server
 * reaches the onpush function the page's script registered; while it has none, the message shows
 * as a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushToPageTest {
	PushServer server;
	ServiceController<TCPPushService> service;
	String deviceId;
	HtmlPage2 page;

	@Before
	public void setUp() throws Exception {
		PageHarness.start();
		page = ((PageManager) MessageDispatcher.getInstance().getManager(0)).currentStack().getCurrentPage();
		server = new PushServer();
		server.start();
		service = Robolectric.buildService(TCPPushService.class).create().startCommand(0, 1);
		deviceId = AppConfig2.getInstance().deviceId;
		assertTrue(server.awaitConnection(deviceId, 5000));
	}

	@After
	public void tearDown() {
		service.destroy();
		server.stop();
		PageHarness.stop();
	}

	private void send(String id) {
		assertTrue(server.sendMessage(deviceId, id, "Notify", "{\"titlehead\":\"News\",\"title\":\"Hi\",\"app\":\"demo\","
				+ "\"page\":\"res:page/msg.xhtml\",\"immediately\":\"0\",\"param\":\"[\\\"k=v\\\"]\"}"));
	}

	private static Notification notification(int id) throws InterruptedException {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 100 && shadowOf(nm).getNotification(id) == null; i++) {
			PageHarness.idle();
			Thread.sleep(20);
		}
		return shadowOf(nm).getNotification(id);
	}

	@Test
	public void messageReachesThePageScriptsOnpushElseShowsANotification() throws Exception {
		// while the page has no onpush, a message shows as a notification
		send("201");
		Notification shown = notification(201);
		assertNotNull(shown);
		assertEquals("News", String.valueOf(shown.tickerText));

		PageHarness.eval(page, "var got = ''; document.addEventListener('onpush', function(m) {"
				+ " got = m.type + ':' + m.titlehead + ':' + m.title + ':' + m.app + ':' + m.param.k; });");
		send("202");
		PageHarness.waitFor(page, "got != ''");
		assertEquals("Notify:News:Hi:demo:v", PageHarness.eval(page, "got"));
		// the page took it: it is in the message list, and no notification shows
		assertEquals(1, PushManager.store.query("where pushid='202'").size());
		assertNull(notification(202));
	}
}
