package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;

import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.wxapi.WXEntryActivity;
import com.welmerex.gaea.export.ExMobiEngine;
import com.welmerex.gaea.export.ExMobiEngineListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** A WeChat share, the phone book and the host engine's app opening and removal, each from its caller. */
@RunWith(RobolectricTestRunner.class)
public class ShareContactsExportTest {

	/** The phone book, which Robolectric lacks: two contacts with a name and a mobile number, one with a home email. */
	public static class PhoneBook extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			Object[][] rows = { { "1", CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Ann Lee", null },
					{ "1", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "13800000001", CommonDataKinds.Phone.TYPE_MOBILE },
					{ "1", CommonDataKinds.Email.CONTENT_ITEM_TYPE, "ann@home.org", CommonDataKinds.Email.TYPE_HOME },
					{ "2", CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Bob", null },
					{ "2", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "13900000002", CommonDataKinds.Phone.TYPE_MOBILE } };
			if (uri.getPath().startsWith("/data")) {
				for (int i = 0; i < rows.length; i++) {
					cursor.addRow(rows[i]);
				}
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Activity activity;
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		PageHarness.stop();
	}

	@Before
	public void setUp() throws Exception {
		activity = PageHarness.start();
	}

	@Test
	public void aWeChatShareAnswersNotInstalledToThePage() throws Exception {
		HtmlPage2 page = PageHarness.load(activity, "<script>var answer = ''; var wx = new WeixinUtil('wxkey');"
				+ "var installed = wx.isWeixinInstalled();"
				+ "function share() { wx.sendText('hello', 0, function(r) { answer = r.errCode + ':' + r.errMsg; }); }"
				+ "</script>", "<div>share</div>");
		assertEquals("false", PageHarness.eval(page, "String(installed)"));
		PageHarness.eval(page, "share()");
		Intent answerIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answerIntent.getComponent().getClassName());
		Robolectric.buildActivity(WXEntryActivity.class, answerIntent).setup();
		PageHarness.waitFor(page, "answer.length > 0");
		assertEquals("-1:WeChat is not installed", PageHarness.eval(page, "answer"));
	}

	@Test
	public void thePhoneBooksContactsReachThePageScript() throws Exception {
		Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
		HtmlPage2 page = PageHarness.load(activity, "<script>var names = 'none';"
				+ "function load() { new JSUtil().getVcardsAsyn('', function(list) { var s = [];"
				+ " for (var i = 0; i < list.length; i++) { var m = list[i].emails, e = [];"
				+ " for (var j = 0; j < m.length; j++) { e.push(m[j].type + ':' + m[j].value); }"
				+ " s.push(list[i].name + '/' + list[i].mobile + '/' + e.join(';')); }"
				+ " names = s.join(','); }); }</script>", "<div>contacts</div>");
		PageHarness.eval(page, "load()");
		PageHarness.waitFor(page, "names != 'none'");
		// the home email is listed once, under its own type
		assertEquals("Ann Lee/13800000001/3:ann@home.org,Bob/13900000002/", PageHarness.eval(page, "names"));
	}

	@Test
	public void theHostEngineRemovesAnInstalledAppThroughItsScriptAction() throws Exception {
		File appDir = new File(ExMobiEngine.getAppPath(app, "demo"));
		appDir.mkdirs();
		assertTrue(new File(appDir, "MANIFEST.data").createNewFile());
		assertTrue(ExMobiEngine.isAppExist(app, "demo"));
		final int[] errors = { 0 };
		ExMobiEngine.removeApp(app, "demo", new ExMobiEngineListener() {
			public void onError(int error, int detail) {
				errors[0]++;
			}
		});
		for (int i = 0; i < 300 && appDir.exists(); i++) {
			PageHarness.idle();
			Thread.sleep(10);
		}
		assertFalse(appDir.exists());
		assertFalse(ExMobiEngine.isAppExist(app, "demo"));
		assertEquals(0, errors[0]);
	}

	private static void write(File file, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void theHostEngineOpensAnInstalledAppWhosePageScriptRuns() throws Exception {
		// an app that is not installed is not opened: the user is told its page is missing
		ExMobiEngine.openApp(activity, "demo", "who=sdk");
		PageHarness.idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("gaeahome", ((PageManager) MessageDispatcher.getInstance().getManager(0)).currentStack()
				.getCurrentPage().appId);

		File appDir = new File(ExMobiEngine.getAppPath(app, "demo"));
		appDir.mkdirs();
		write(new File(appDir, "config.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><config><appid>demo</appid>"
				+ "<name>Demo</name><version>1.0</version><homepage>index.xhtml</homepage></config>");
		write(new File(appDir, "index.xhtml"), "<html><head><script>"
				+ "document.getElementById('t').value = ['opened', 'by', 'the', 'host'].join(' ');</script></head>"
				+ "<body><input type=\"text\" id=\"t\" value=\"\"/></body></html>");
		ExMobiEngine.openApp(activity, "demo", "who=sdk");
		HtmlPage2 page = null;
		for (int i = 0; i < 300 && (page == null || !"demo".equals(page.appId)); i++) {
			PageHarness.idle();
			Thread.sleep(10);
			page = ((PageManager) MessageDispatcher.getInstance().getManager(0)).currentStack().getCurrentPage();
		}
		assertEquals("demo", page.appId);
		PageHarness.waitFor(page, "document.getElementById('t').value.length > 0");
		assertEquals("opened by the host", PageHarness.eval(page, "document.getElementById('t').value"));
	}
}
