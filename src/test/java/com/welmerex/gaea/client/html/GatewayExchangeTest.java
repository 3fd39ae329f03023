package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A page script's requests going through the client's request path (AjaxManager, the connect
 * module) to the gateway stand-in on 127.0.0.1:18080, and the answers reaching the script callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayExchangeTest {

	private static final String AJAX = ajax("data.txt", "");

	/** A script that sends an ajax request for the demo app's file and notes the callback it gets. */
	private static String ajax(String file, String options) {
		return "ok='';bad='';try{new JSAjaxValue({url:'http://127.0.0.1:18080/apps/demo/" + file + "', method:'get', isShowProgress:false," + options
				+ " successFunction:function(a){ok=a.status+':'+a.responseText;}, failFunction:function(a){bad=''+a.status;}}).send();}catch(e){bad='E:'+e;}";
	}

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		File dir = new File("target/gateway/apps/demo");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "data.txt"));
		out.write("hello-from-gateway".getBytes("UTF-8"));
		out.close();
		activity = PageHarness.start();
	}

	@After
	public void tearDown() {
		PageHarness.stop();
	}

	private HtmlPage2 page() {
		HtmlPage2 page = PageHarness.load(activity, "<script>var ok='', bad='';</script>", "<div>ajax</div>");
		page.appId = "demo";
		return page;
	}

	/** Runs the main looper while the request thread works, until a callback has run. */
	private static void waitForAnswer(HtmlPage2 page) throws InterruptedException {
		for (int i = 0; i < 1000 && "false".equals(PageHarness.eval(page, "ok!='' || bad!=''")); i++) {
			PageHarness.idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void scriptAjaxReachesGatewayAndAnswerReachesCallback() throws Exception {
		HtmlPage2 page = page();
		PageHarness.eval(page, AJAX);
		waitForAnswer(page);
		assertEquals("", PageHarness.eval(page, "bad"));
		assertEquals("200:hello-from-gateway", PageHarness.eval(page, "ok"));
	}

	@Test
	public void scriptAjaxWithGatewayDownCallsFailFunction() throws Exception {
		HtmlPage2 page = page();
		PageHarness.stop();
		PageHarness.eval(page, AJAX);
		waitForAnswer(page);
		assertEquals("", PageHarness.eval(page, "ok"));
		assertTrue(PageHarness.eval(page, "bad"), !"".equals(PageHarness.eval(page, "bad")) && !"200".equals(PageHarness.eval(page, "bad")));
	}

	@Test
	public void scriptAjaxErrorAnswerAndTimeoutCallFailFunction() throws Exception {
		HtmlPage2 page = page();
		PageHarness.eval(page, ajax("missing.txt", ""));
		waitForAnswer(page);
		assertEquals("", PageHarness.eval(page, "ok"));
		assertEquals("404", PageHarness.eval(page, "bad"));
		// a server that takes the connection and never answers: the script's timeout ends the wait
		PageHarness.stop();
		ServerSocket silent = new ServerSocket(18080, 5, InetAddress.getByName("127.0.0.1"));
		try {
			PageHarness.eval(page, ajax("data.txt", " timeout:1, connectTimeout:1,"));
			waitForAnswer(page);
			assertEquals("", PageHarness.eval(page, "ok"));
			assertTrue(PageHarness.eval(page, "bad"), !"".equals(PageHarness.eval(page, "bad")));
		} finally {
			silent.close();
		}
	}
}
