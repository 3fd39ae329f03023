package com.welmerex.xpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.xpush.core.PushManager;
import com.welmerex.xpush.data.PushInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import pushserver.PushServer;

/**
 * The push service holds its TCP connection to the push server of the settings (127.0.0.1:18090);
 * a message sent there lands in the message list and shows as a notification, and the service
 * connects again after the connection drops.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	PushServer server;
	ServiceController<TCPPushService> service;
	String deviceId;

	@Before
	public void setUp() throws Exception {
		server = new PushServer();
		server.start();
		service = Robolectric.buildService(TCPPushService.class).create().startCommand(0, 1);
		deviceId = AppConfig2.getInstance().deviceId;
		assertTrue(server.awaitConnection(deviceId, 5000));
		waitConnected(true, 5000);
	}

	@After
	public void tearDown() {
		service.destroy();
		server.stop();
	}

	private static void waitConnected(boolean connected, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; PushManager.connected != connected
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertEquals(connected, PushManager.connected);
	}

	/** Sends a Notify message and waits until it is in the message list. */
	private PushInfo send(String id, String title) throws Exception {
		assertTrue(server.sendMessage(deviceId, id, "Notify", "{\"titlehead\":\"News\",\"title\":\"" + title
				+ "\",\"app\":\"demo\",\"page\":\"res:page/msg.xhtml\",\"immediately\":\"0\"}"));
		List<PushInfo> got = null;
		for (int i = 0; i < 250; i++) {
			got = PushManager.store.query("where pushid='" + id + "'");
			if (!got.isEmpty()) {
				break;
			}
			Thread.sleep(20);
		}
		assertEquals(1, got.size());
		return got.get(0);
	}

	@Test
	public void messageLandsInTheListAndShowsANotification() throws Exception {
		PushInfo info = send("101", "Hello");
		assertEquals("Hello", info.title);
		assertEquals("News", info.channel);
		assertEquals("demo", info.appId);
		assertEquals("res:page/msg.xhtml", info.pageUrl);

		// the broadcast goes to the manifest's receiver, which notifies when no page is on screen
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = null;
		for (int i = 0; i < 250 && shown == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			shown = shadowOf(nm).getNotification(101);
			Thread.sleep(20);
		}
		assertNotNull(shown);
		assertEquals("News", String.valueOf(shown.tickerText));
	}

	@Test
	public void connectsAgainAfterTheConnectionDrops() throws Exception {
		server.stop();
		waitConnected(false, 3000);
		server = new PushServer();
		server.start();
		// the service waits ten seconds before it connects again
		assertTrue(server.awaitConnection(deviceId, 15000));
		waitConnected(true, 5000);
		assertFalse(send("102", "Again").title.isEmpty());
	}
}
