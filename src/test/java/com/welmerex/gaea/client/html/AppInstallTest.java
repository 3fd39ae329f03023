package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welmerex.gaea.client.app.SrvManager;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.core.event.ActionData;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An app installed from the gateway stand-in (its folder zipped into a package), opened
 * at its home page, updated to the gateway's newer version and uninstalled, through the service
 * links (script:srvmng.*) the logic module takes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInstallTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		publish("1.0");
		activity = PageHarness.start();
	}

	@After
	public void tearDown() {
		PageHarness.stop();
	}

	/** Puts version v of the shop app in the gateway's folder. */
	private static void publish(String v) throws IOException {
		File dir = new File("target/gateway/apps/shop");
		dir.mkdirs();
		write(new File(dir, "config.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><config><appid>shop</appid><name>Shop</name><version>"
				+ v + "</version><homepage>index.xhtml</homepage></config>");
		write(new File(dir, "index.xhtml"), "<html><head><script>var shop='" + v + "';</script></head><body><div>Shop " + v + "</div></body></html>");
	}

	private static void write(File file, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** Hands a service link to the logic module, as a tap on it does. */
	private static void link(String script) {
		ActionData action = new ActionData();
		action.script = script;
		MessageDispatcher.getInstance().send(2, action, GaeaManager.getAppContext());
	}

	private static String installed(String name) {
		return FileUtil.readText(AppUtil.getAppFilePath("shop", name), GaeaManager.getAppContext());
	}

	/** Runs the main looper and the request and setup threads until the installed file holds text (or is gone for null). */
	private static void waitForInstalled(String name, String text) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			String now = installed(name);
			if (text == null ? !new File(AppUtil.getAppFilePath("shop", "")).exists() : now != null && now.contains(text)) {
				return;
			}
			PageHarness.idle();
			Thread.sleep(10);
		}
	}

	/** The version the list gives the shop app (server lists keep it as serverVersion). */
	private static String version(ArrayList list) {
		for (int i = 0; list != null && i < list.size(); i++) {
			AppConfig2 app = (AppConfig2) list.get(i);
			if ("shop".equals(app.appId)) {
				return app.serverVersion.length() > 0 ? app.serverVersion : app.version;
			}
		}
		return null;
	}

	@Test
	public void appInstallsFromGatewayOpensUpdatesAndUninstalls() throws Exception {
		link("script:srvmng.setupimmediate?id=shop");
		waitForInstalled("index.xhtml", "Shop 1.0");
		assertTrue(installed("config.xml").contains("<version>1.0</version>"));

		AppUtil.openApp("shop", activity, false);
		PageManager pm = (PageManager) MessageDispatcher.getInstance().getManager(0);
		for (int i = 0; i < 300 && !"shop".equals(pm.currentStack().appId); i++) {
			PageHarness.idle();
			Thread.sleep(10);
		}
		assertEquals("1.0", PageHarness.eval((HtmlPage2) pm.currentStack().getCurrentPage(), "shop"));

		// the gateway's app list names the newer version beside the installed one
		publish("2.0");
		link("script:srvmng.list");
		for (int i = 0; i < 300 && !"2.0".equals(version(SrvManager.serverApps)); i++) {
			PageHarness.idle();
			Thread.sleep(10);
		}
		assertEquals("2.0", version(SrvManager.serverApps));
		assertEquals("1.0", version(SrvManager.appList));

		link("script:srvmng.update?id=shop");
		waitForInstalled("config.xml", "<version>2.0</version>");
		assertTrue(installed("index.xhtml").contains("Shop 2.0"));

		link("script:srvmng.removeimmediate?id=shop");
		waitForInstalled("config.xml", null);
		assertFalse(new File(AppUtil.getAppFilePath("shop", "")).exists());
	}

	@Test
	public void installOfAnAppTheGatewayLacksLeavesNothingInstalled() throws Exception {
		link("script:srvmng.setupimmediate?id=nosuch");
		for (int i = 0; i < 200; i++) {
			PageHarness.idle();
			Thread.sleep(10);
		}
		assertFalse(new File(AppUtil.getAppFilePath("nosuch", "")).exists());
		assertFalse(new File(AppUtil.getAppFilePath("nosuchtmp", "")).exists());
	}
}
