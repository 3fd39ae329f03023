package com.welmerex.gaea.client.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.xml.SettingLoader;
import com.welmerex.gaea.client.config.xml.XmlNode;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.ColorUtil;
import com.welmerex.gaea.client.util.CssUtil;
import com.welmerex.gaea.client.util.NumberUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The start reads the shipped settings; paths, resource names, numbers and colours resolve. */
@RunWith(RobolectricTestRunner.class)
public class CoreInfrastructureTest {

	private Context start() {
		Context ctx = RuntimeEnvironment.getApplication();
		GaeaManager.setRootContext(ctx);
		GaeaManager.setAppContext(ctx);
		GaeaManager.initialize(ctx);
		return ctx;
	}

	@Test
	public void startLoadsShippedSettings() {
		Context ctx = start();
		ClientSettings setting = AppConfig2.getSetting();
		assertEquals("127.0.0.1", setting.ip);
		assertEquals(18080, setting.normalPort);
		assertEquals(8443, setting.sslPort);
		assertFalse(setting.isHttps);
		assertEquals("http://127.0.0.1:18080/process/c", AppConfig2.getInstance().getDefaultServerUrl());
		// the first start writes the settings under the data root, where the next start reads them
		XmlNode saved = SettingLoader.load(AppUtil.getDataFilePath("sys", "setting.xml"), ctx);
		assertNotNull(saved);
		assertEquals("127.0.0.1", saved.getChild("ip").getText());
		assertNotNull(MessageDispatcher.getInstance().getModule(MessageDispatcher.LOGIC));
	}

	@Test
	public void aColdStartKeepsTheSavedSettingsAndAnUpgradeRebuildsThem() {
		Context ctx = start();
		AppConfig2.getSetting().ip = "10.1.2.3";
		AppConfig2.getInstance().saveSetting();
		// the next cold start of the same version reads what was saved
		AppConfig2.softVersion = "";
		AppConfig2.getInstance().loadSettings(ctx);
		assertEquals("10.1.2.3", AppConfig2.getSetting().ip);
		// an upgrade from 1.9 to 1.10 takes the shipped settings
		shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionName = "1.10";
		ActivityUtil.savePreference2(ctx, "softversion", "1.9");
		AppConfig2.softVersion = "";
		AppConfig2.getInstance().loadSettings(ctx);
		assertEquals("127.0.0.1", AppConfig2.getSetting().ip);
	}

	@Test
	public void settingLoaderTreeAndErrors() {
		XmlNode root = SettingLoader.parse("<setting><port ishttps=\"true\"> <sslport> 443 </sslport></port><t><![CDATA[a<b]]></t></setting>");
		XmlNode port = root.getChild("PORT");
		assertEquals("true", port.getAttribute("ishttps"));
		assertEquals("", port.getAttribute("missing"));
		assertEquals("443", port.getChild("sslport").getText());
		assertEquals(root, port.parent);
		assertEquals("a<b", root.getChild("t").getText());
		assertNull(SettingLoader.parse("<setting><ip>1</setting>"));
		assertNull(SettingLoader.parse("  "));
		assertNull(SettingLoader.load("assets:/data/sys/nosuch.xml", RuntimeEnvironment.getApplication()));
	}

	@Test
	public void resourceNamesResolveToRIds() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals(R.layout.exmobi_activity_main, AppUtil.getResourceId(ctx, "R.layout.exmobi_activity_main"));
		assertEquals(R.string.exmobi_app_name, AppUtil.getResourceId(ctx, "string.exmobi_app_name"));
		assertEquals(R.anim.exmobi_slide_right_out, AppUtil.getResourceId(ctx, "R.anim.exmobi_slide_right_out"));
		assertEquals(0, AppUtil.getResourceId(ctx, "R.layout.no_such_layout"));
		assertEquals(0, AppUtil.getResourceId(ctx, ""));
	}

	@Test
	public void pageUrlsResolveAgainstAppAndPage() {
		start();
		String root = AppUtil.getRootDir();
		String page = root + "apps/news/page/list.xhtml";
		assertEquals(root + "apps/news/img/a.png", AppUtil.resolveUrl("news", "res:img/a.png", page, null));
		assertEquals(root + "data/tmp/s.png", AppUtil.resolveUrl("news", "sys:data/tmp/s.png", page, null));
		assertEquals(root + "apps/news/page/detail.xhtml", AppUtil.resolveUrl("news", "detail.xhtml", page, null));
		assertEquals(root + "apps/news/img/b.png", AppUtil.resolveUrl("news", "../img/./b.png", page, null));
		assertEquals(root + "apps/news/css/x.css", AppUtil.resolveUrl("news", "css\\x.css", "", null));
		assertEquals("http://127.0.0.1:18080/a.xhtml", AppUtil.resolveUrl("news", "http://127.0.0.1:18080/a.xhtml", page, null));
		assertEquals(root + "data/sys/setting.xml", AppUtil.resolvePath("sys:data/sys/setting.xml"));
		assertEquals(root + "apps/news/config.xml", AppUtil.resolvePath("apps/news/config.xml"));
		assertTrue(new File(root).isDirectory());
	}

	@Test
	public void coloursParse() {
		assertEquals(0xFFFF0000, ColorUtil.parseColor("#f00", 1));
		assertEquals(0xFF336699, CssUtil.parseColor(" #336699 ", 1, false));
		assertEquals(0x80FF0000, NumberUtil.parseColor("#80ff0000", 1));
		assertEquals(Color.argb(255, 0, 128, 255), CssUtil.parseColor("rgb(0, 128, 255)", 1, false));
		assertEquals(Color.argb(127, 0, 0, 0), CssUtil.parseColor("rgba(0,0,0,0.5)", 1, false));
		assertEquals(Color.RED, CssUtil.parseColor("Red", 1, false));
		assertEquals(0, CssUtil.parseColor("transparent", 7, true));
		assertEquals(7, CssUtil.parseColor("transparent", 7, false));
		assertEquals(7, CssUtil.parseColor("#12345", 7, true));
		assertEquals(7, CssUtil.parseColor("nocolour", 7, true));
		assertFalse(ColorUtil.isValidColor("rgb(1,2)"));
	}

	@Test
	public void sizesAndNumbersParse() {
		assertEquals(12, NumberUtil.parseFontSize("12px", 20, false));
		assertEquals(30, NumberUtil.parseFontSize("1.5em", 20, false));
		assertEquals(24, CssUtil.parseFontSize("LARGE", 20, false));
		assertEquals(20, CssUtil.parseFontSize("big", 20, false));
		assertEquals(20, CssUtil.parseFontSizeWithBase("2em", 16, 10));
		assertEquals(255, NumberUtil.toInt("0xff", 0));
		assertEquals(0xFF00FF00, NumberUtil.toInt("#00ff00", 0));
		assertEquals(5, NumberUtil.toInt("5a", 5));
		assertEquals(0x40123456, NumberUtil.withAlpha(0x40, 0xFF123456));
		assertEquals("img/a.png", CssUtil.resolveImage(" url('img/a.png') "));
		assertEquals(8001, AppUtil.parsePort("70000", 8001));
		assertEquals(-3, AppUtil.parseInt(" x ", -3));
	}
}
