package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Observable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.welmerex.gaea.client.core.event.ActionData;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.html.activity.RegisterActivity;
import com.welmerex.gaea.client.app.DownloadManager;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A page's requests going through the client's request path (AjaxManager, FormView, the data and
 * connect modules) to the gateway stand-in on 127.0.0.1:18080, and the answers reaching the script
 * callbacks or opening as pages.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayExchangeTest {

	private static final String GATEWAY = "http://127.0.0.1:18080/";
	private static final String AJAX = ajax("data.txt", "");

	/** A script that sends an ajax request for the demo app's file and notes the callback it gets. */
	private static String ajax(String file, String options) {
		return send("JSAjaxValue", GATEWAY + "apps/demo/" + file, "get", options);
	}

	/** A script that sends a request of the given kind and notes the callback it gets. */
	private static String send(String kind, String url, String method, String options) {
		return "ok='';bad='';try{new " + kind + "({url:'" + url + "', method:'" + method + "', isShowProgress:false," + options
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
		return page("<div>ajax</div>");
	}

	private HtmlPage2 page(String body) {
		HtmlPage2 page = PageHarness.load(activity, "<script>var ok='', bad='';</script>", body);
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

	/** Posts the form data to the gateway path by script ajax and answers what the success callback got. */
	private static String post(HtmlPage2 page, String path, String data) throws InterruptedException {
		PageHarness.eval(page, send("JSAjaxValue", GATEWAY + path, "post", " data:'" + data + "',"));
		waitForAnswer(page);
		assertEquals("", PageHarness.eval(page, "bad"));
		return PageHarness.eval(page, "ok");
	}

	/** Runs the main looper and the request threads until the page on top of the stack has the script value. */
	private static HtmlPage2 waitForTop(String script, String value) throws InterruptedException {
		PageManager pm = (PageManager) MessageDispatcher.getInstance().getManager(0);
		HtmlPage2 top = pm.currentStack().getCurrentPage();
		for (int i = 0; i < 500 && !value.equals(PageHarness.eval(top, script)); i++) {
			PageHarness.idle();
			Thread.sleep(10);
			top = pm.currentStack().getCurrentPage();
		}
		assertEquals(value, PageHarness.eval(top, script));
		return top;
	}

	@Test
	public void aLinkOpensAGatewayPageAndARelativeLinkThereOpensTheGatewayPageBesideIt() throws Exception {
		File dir = new File("target/gateway/apps/demo/sub");
		dir.mkdirs();
		write(new File(dir, "page.xhtml"), "<html><head><script>var where='page';</script></head><body><a id='next' href='next.xhtml'>next</a></body></html>");
		write(new File(dir, "next.xhtml"), "<html><head><script>var where='next';</script></head><body><div>next</div></body></html>");
		HtmlPage2 page = page("<a id='go' href='" + GATEWAY + "apps/demo/sub/page.xhtml'>go</a>");
		page.findViewById("go").onKeyPressed(KeyEvent.KEYCODE_ENTER, activity);
		HtmlPage2 gatewayPage = waitForTop("typeof where == 'undefined' ? '' : where", "page");
		gatewayPage.findViewById("next").onKeyPressed(KeyEvent.KEYCODE_ENTER, activity);
		waitForTop("typeof where == 'undefined' ? '' : where", "next");
	}

	@Test
	public void aLinkToAMissingFileOfAnAppWhoseDefaultPageIsMissingTooShowsTheAlert() throws Exception {
		FileUtil.writeFile(AppUtil.getAppFilePath("demo", "config.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><config><appid>demo</appid>"
				+ "<version>1.0</version><homepage>gone.xhtml</homepage></config>");
		HtmlPage2 page = page("<a id='go' href='nothere.xhtml'>go</a>");
		page.findViewById("go").onKeyPressed(KeyEvent.KEYCODE_ENTER, activity);
		PageHarness.idle();
		assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	private static void write(File file, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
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
	public void directAjaxPostCarriesItsBodyAndADirectGetAnswersTheGatewayFileOr404() throws Exception {
		HtmlPage2 page = page();
		PageHarness.eval(page, send("JSDirectAjaxValue", GATEWAY + "process/c", "post", " data:'k=v',"));
		waitForAnswer(page);
		assertTrue(PageHarness.eval(page, "ok"), PageHarness.eval(page, "ok").contains("\"method\":\"POST\"") && PageHarness.eval(page, "ok").contains("\"k\":\"v\""));
		PageHarness.eval(page, send("JSDirectAjaxValue", GATEWAY + "apps/demo/data.txt", "get", ""));
		waitForAnswer(page);
		assertEquals("200:hello-from-gateway", PageHarness.eval(page, "ok"));
		PageHarness.eval(page, send("JSDirectAjaxValue", GATEWAY + "apps/demo/missing.txt", "get", ""));
		waitForAnswer(page);
		assertEquals("404", PageHarness.eval(page, "bad"));
	}

	@Test
	public void directDownloadsLandAtTheirSavePathOrInTheDownloadFolder() throws Exception {
		write(new File("target/gateway/apps/demo/other.txt"), "other-file");
		HtmlPage2 page = page();
		File saved = new File(AppUtil.getAppFilePath("demo", "saved/data.txt"));
		String[] options = { " savePath:'" + saved.getAbsolutePath() + "',", "" };
		String[] names = { "data.txt", "other.txt" };
		for (int i = 0; i < 2; i++) {
			PageHarness.eval(page, send("JSDirectDownloadValue", GATEWAY + "apps/demo/" + names[i], "get", options[i]));
			waitForAnswer(page);
			assertEquals("", PageHarness.eval(page, "bad"));
		}
		assertEquals("hello-from-gateway", FileUtil.readText(saved.getPath(), activity));
		assertEquals("other-file", FileUtil.readText(new File(AppUtil.getDirectory("download"), "other.txt").getPath(), activity));
	}

	@Test
	public void downloadLinksOfTwoFilesLandInTheDownloadFolderAndShowAsRowsOfTheDownloadScreen() throws Exception {
		write(new File("target/gateway/apps/demo/other.txt"), "other-file");
		HtmlPage2 page = page("<a id='d1' href='download:" + GATEWAY + "apps/demo/data.txt'>one</a><a id='d2' href='download:"
				+ GATEWAY + "apps/demo/other.txt'>two</a><a id='list' href='script:godownload'>list</a>");
		page.findViewById("d1").onKeyPressed(KeyEvent.KEYCODE_ENTER, activity);
		page.findViewById("d2").onKeyPressed(KeyEvent.KEYCODE_ENTER, activity);
		File other = new File(AppUtil.getFilePath("download", "other.txt"));
		for (int i = 0; i < 500 && !(other.exists() && DownloadManager.getInstance(null).getTaskCount(1) == 2); i++) {
			PageHarness.idle();
			Thread.sleep(10);
		}
		assertEquals("hello-from-gateway", FileUtil.readText(AppUtil.getFilePath("download", "data.txt"), activity));
		assertEquals("other-file", FileUtil.readText(other.getPath(), activity));
		assertEquals(2, DownloadManager.getInstance(null).getTaskCount(1));
		page.findViewById("list").onKeyPressed(KeyEvent.KEYCODE_ENTER, activity);
		PageHarness.idle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<DownLoadManagerActivity> controller = Robolectric.buildActivity(DownLoadManagerActivity.class, next).setup();
		DownLoadManagerActivity screen = controller.get();
		ViewGroup rows = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, ((ListView) rows.getChildAt(3)).getAdapter().getCount());
		// leaving the screen lets the download manager go of its two lists
		Field observers = DownloadManager.class.getDeclaredField("observers");
		observers.setAccessible(true);
		Field registered = Observable.class.getDeclaredField("mObservers");
		registered.setAccessible(true);
		List<?> listening = (List<?>) registered.get(observers.get(DownloadManager.getInstance(null)));
		int open = listening.size();
		controller.pause().stop().destroy();
		assertEquals(open - 2, listening.size());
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

	@Test
	public void registerThenLoginKeepsTheSessionForLaterRequests() throws Exception {
		HtmlPage2 page = page();
		assertTrue(post(page, "process/register", "username=ann&password=s3cret").contains("registered ann"));
		assertTrue(post(page, "process/login", "username=ann&password=wrong").contains("code=\"1\""));
		assertTrue(post(page, "process/login", "username=ann&password=s3cret").contains("welcome ann"));
		// the session cookie of the login goes with the next request
		assertTrue(post(page, "process/logout", "").contains("logged out ann"));
	}

	@Test
	public void loginFromTheRegisterScreenOpensASessionForLaterRequests() throws Exception {
		HtmlPage2 page = page();
		ActionData link = new ActionData();
		link.script = "script:goregister";
		MessageDispatcher.getInstance().send(2, link, activity);
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity register = Robolectric.buildActivity(RegisterActivity.class, started).setup().get();
		ViewGroup form = (ViewGroup) ((ViewGroup) register.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(1)).setText("ann");
		((EditText) form.getChildAt(3)).setText("5550100");
		((EditText) form.getChildAt(5)).setText("acme");
		form.getChildAt(6).performClick();
		// the gateway's answer opens a session that the next request carries
		String answer = "";
		for (int i = 0; i < 50 && !answer.contains("logged out ann"); i++) {
			answer = post(page, "process/logout", "");
		}
		assertTrue(answer, answer.contains("logged out ann"));
	}

	@Test
	public void pageFormSubmitReachesGatewayWithItsFieldsAndTheAnswerPageOpens() throws Exception {
		HtmlPage2 page = page("<form id='form' action='" + GATEWAY + "apps/demo/save' method='post'>"
				+ "<input type='text' name='city' value='Paris'/></form>");
		PageManager pm = (PageManager) MessageDispatcher.getInstance().getManager(0);
		Object before = pm.currentStack().getCurrentPage();
		((FormView) page.findViewById("form")).submit();
		// the gateway answers with a page of what it kept, which opens in the page stack
		Object answer = before;
		for (int i = 0; i < 500 && (answer == before || "undefined".equals(PageHarness.eval((HtmlPage2) answer, "typeof fields"))); i++) {
			PageHarness.idle();
			answer = pm.currentStack().getCurrentPage();
			Thread.sleep(10);
		}
		assertEquals("Paris", PageHarness.eval((HtmlPage2) answer, "fields.city"));
		assertEquals("2", PageHarness.eval((HtmlPage2) answer, "fields.method"));
	}

	@Test
	public void scriptFormSubmitWithAFileAnswerReachesCallbackAndFailureReachesFailFunction() throws Exception {
		HtmlPage2 page = page();
		File file = new File("target/gateway/upload.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write("file-body".getBytes("UTF-8"));
		out.close();
		String form = send("JSFormSubmitValue", GATEWAY + "apps/demo/save", "post", " formData:[{name:'city', value:'Oslo'}, {name:'doc', value:'tempfilepath:"
				+ file.getAbsolutePath() + "'}],");
		PageHarness.eval(page, form);
		waitForAnswer(page);
		assertEquals("", PageHarness.eval(page, "bad"));
		String ok = PageHarness.eval(page, "ok");
		assertTrue(ok, ok.startsWith("200:") && ok.contains("\"city\":\"Oslo\"") && ok.contains("\"@doc.filename\":\"upload.txt\"") && ok.contains(":\"file-body\""));
		// a direct submit without a file sends the fields urlencoded: a value with '&', '=', '+' and spaces arrives whole
		PageHarness.eval(page, send("JSDirectFormSubmitValue", GATEWAY + "process/c", "post", " formData:[{name:'city', value:'Oslo & Co=1+2'}],"));
		waitForAnswer(page);
		ok = PageHarness.eval(page, "ok");
		assertTrue(ok, ok.contains("\"city\":\"Oslo & Co=1+2\""));
		PageHarness.stop();
		PageHarness.eval(page, form);
		waitForAnswer(page);
		assertEquals("", PageHarness.eval(page, "ok"));
		assertTrue(!"".equals(PageHarness.eval(page, "bad")));
	}
}
