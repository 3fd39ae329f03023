package com.welmerex.xpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.PageHarness;
import com.welmerex.gaea.client.html.parser.LinkAction;
import com.welmerex.xpush.core.PushManager;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pushserver.PushServer;

/**
 * The push actions of a page (script:doclist, script:subscribe, script:unsubscribe,
 * script:openpushpage, script:clearpushdocidlist_) go from the logic manager to the push module in slot 5, reach the
 * push server, and its answer reaches the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PushActionsTest {
	PushServer server;
	Activity activity;
	HtmlPage2 page;
	String deviceId;

	@Before
	public void setUp() throws Exception {
		activity = PageHarness.start();
		page = ((PageManager) MessageDispatcher.getInstance().getManager(0)).currentStack().getCurrentPage();
		server = new PushServer();
		server.start();
		deviceId = AppConfig2.getInstance().deviceId;
	}

	@After
	public void tearDown() {
		server.stop();
		PageHarness.stop();
	}

	/** Follows a link of the page, as a tap on it does. */
	private void tap(String url) {
		page.handleLink(new LinkAction(url, "_self", page.appId), null, false, activity);
		PageHarness.idle();
	}

	/** Follows a script link of a page with a form, as a tap on it does: the link carries the form's fields. */
	private void submit(String script, HtmlPage2 form) {
		form.handleLink(new LinkAction(script, "_self", form.appId), null, false, activity);
		PageHarness.idle();
	}

	private List<String> subscriptions(int size) throws InterruptedException {
		for (int i = 0; i < 300 && server.getSubscriptions(deviceId).size() != size; i++) {
			PageHarness.idle();
			Thread.sleep(10);
		}
		return server.getSubscriptions(deviceId);
	}

	@Test
	public void messageListComesFromThePushServerToThePageAndClears() throws Exception {
		// the device has no push connection: the server keeps the message for its message list
		server.sendMessage(deviceId, "301", "Notify", "{\"titlehead\":\"News\",\"title\":\"Kept\",\"app\":\"gaeahome\","
				+ "\"page\":\"res:second.xhtml\",\"immediately\":\"0\"}");
		PageHarness.eval(page, "var got = ''; document.addEventListener('onpush', function(m) { got = m.title; });");
		tap("script:doclist");
		PageHarness.waitFor(page, "got != ''");
		assertEquals("Kept", PageHarness.eval(page, "got"));
		assertEquals(1, PushManager.store.query("where pushid='301'").size());
		assertFalse(PushManager.store.query("where pushid='301'").get(0).read);

		// opening the message's page marks it read and shows the page of its app
		tap("script:openpushpage?News:301");
		assertTrue(PushManager.store.query("where pushid='301'").get(0).read);
		assertEquals("true", PageHarness.eval(pageAfter(page), "document.getElementById('second') != null"));

		tap("script:clearpushdocidlist_");
		assertEquals(0, PushManager.store.query(null).size());
	}

	/** The page on screen once it is no longer the given one. */
	private static HtmlPage2 pageAfter(HtmlPage2 shown) throws InterruptedException {
		PageManager pm = (PageManager) MessageDispatcher.getInstance().getManager(0);
		for (int i = 0; i < 300 && pm.currentStack().getCurrentPage() == shown; i++) {
			PageHarness.idle();
			Thread.sleep(10);
		}
		return pm.currentStack().getCurrentPage();
	}

	@Test
	public void pressOnAnAppPushOpensItsPage() throws Exception {
		Intent press = new Intent(activity.getPackageName() + "com.fh.xpush.pressderecttcppush");
		press.putExtra("pushmsgtype", "App");
		press.putExtra("app", "gaeahome");
		press.putExtra("page", "res:second.xhtml");
		activity.sendBroadcast(press);
		assertEquals("true", PageHarness.eval(pageAfter(page), "document.getElementById('second') != null"));
	}

	@Test
	public void subscribeAndUnsubscribeChannelsReachThePushServer() throws Exception {
		HtmlPage2 form = PageHarness.load(activity, "", "<form><input type=\"text\" name=\"push_channel\" value=\"news\"/>"
				+ "<input type=\"text\" name=\"push_channel\" value=\"sport\"/><input type=\"text\" name=\"city\" value=\"Oslo\"/></form>");
		submit("script:subscribe", form);
		assertEquals(Arrays.asList("news", "sport"), subscriptions(2));

		HtmlPage2 drop = PageHarness.load(activity, "", "<form><input type=\"text\" name=\"push_channel\" value=\"news\"/></form>");
		submit("script:unsubscribe", drop);
		assertEquals(Arrays.asList("sport"), subscriptions(1));
	}
}
