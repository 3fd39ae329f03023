package com.welmerex.gaea.client.core.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.node.AttrItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Requests go from their sender through the dispatcher to the module that takes their code. */
@RunWith(RobolectricTestRunner.class)
public class EventRoutingTest {
	private static final String URL = "http://127.0.0.1:18080/process/page.xhtml";

	private Application app;
	private MessageDispatcher dispatcher;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		GaeaManager.setRootContext(app);
		GaeaManager.setAppContext(app);
		GaeaManager.initialize(app);
		dispatcher = MessageDispatcher.getInstance();
	}

	private ActionData browse() {
		ActionData action = new ActionData();
		action.script = "browser:" + URL;
		return action;
	}

	private void assertBrowserOpened() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(URL, intent.getDataString());
	}

	@Test
	public void pageManagerRequestReachesLogicManagerOnMainLooper() {
		EventModule pages = dispatcher.getModule(MessageDispatcher.PAGE);
		assertTrue(pages.aSend(MessageDispatcher.LOGIC, browse(), app));
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		assertBrowserOpened();
	}

	@Test
	public void pageLinkReachesLogicManager() {
		HtmlPage page = new HtmlPage(app, "demo", "demo", "", "");
		page.openLink(new AttrItem("browser:" + URL, (short) 1, "demo"), null, false, app);
		shadowOf(Looper.getMainLooper()).idle();
		assertBrowserOpened();
	}

	@Test
	public void sendRunsAtOnceOnMainThreadAndQueuesFromOthers() throws Exception {
		dispatcher.sendMessage(MessageDispatcher.LOGIC, browse(), app);
		assertBrowserOpened();
		Thread sender = new Thread(new Runnable() {
			public void run() {
				dispatcher.sendMessage(MessageDispatcher.LOGIC, browse(), app);
			}
		});
		sender.start();
		sender.join(5000);
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		assertBrowserOpened();
	}

	@Test
	public void eventCodeChoosesTheModule() {
		assertFalse(dispatcher.sendMessage(MessageDispatcher.CONNECT, browse(), app));
		assertNull(shadowOf(app).getNextStartedActivity());
		CookieEvent cookie = new CookieEvent();
		cookie.url = "";
		cookie.cookie = "JSESSIONID=" + System.nanoTime();
		dispatcher.sendMessage(MessageDispatcher.LOGIC, cookie, app);
		assertNotEquals(cookie.cookie, AppConfig2.getInstance().cookie);
		dispatcher.sendMessage(MessageDispatcher.CONNECT, cookie, app);
		assertEquals(cookie.cookie, AppConfig2.getInstance().cookie);
	}
}
