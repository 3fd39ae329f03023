package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.listener.PageStack;
import com.welmerex.gaea.client.html.activity.CustCameraActivity;
import com.welmerex.gaea.client.html.activity.SelectDirActivity;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.CameraView;
import com.welmerex.gaea.client.html.view.FileBrowserView2;
import com.welmerex.gaea.client.html.view.FileChooseView;
import com.welmerex.gaea.client.html.view.FileChooserView;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.FileListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * A file input opens the file browser page; a file chosen there, in a folder opened in the
 * page or chosen on the directory screen, becomes the input's value and reaches its callback. A tap
 * on a camera input starts the camera, and the shot saved there becomes the input's value.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileBrowserPageTest {
	private Activity activity;
	private File folder;
	private HtmlPage2 page;

	@Before
	public void setUp() throws Exception {
		activity = PageHarness.start();
		folder = new File(Environment.getExternalStorageDirectory(), "reports");
		new File(folder, "2026").mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, "2026/summary.txt"));
		out.write("total".getBytes("UTF-8"));
		out.close();
		page = openInStack("<script>var chosen = ''; function picked(p) { chosen = p; }</script>",
				"<form action='http://127.0.0.1:18080/apps/demo/save?tab=2' method='post' enctype='multipart/form-data'>"
						+ "<input type='text' name='city' value='Oslo'/><input type='file' id='f' name='doc' folder='" + folder.getAbsolutePath()
						+ "' callback='picked'/><input type='camera' id='cam'/><input type='submit' id='send' value='Send'/></form>");
	}

	@After
	public void tearDown() {
		PageHarness.stop();
	}

	@Test
	public void fileInAFolderOpenedInTheBrowserPageReachesTheInputItsCallbackAndWithItsFormTheGateway() throws Exception {
		HtmlPage2 browser = openBrowser();
		tap(find(browser, "/2026").menuPos);
		tap(find(browser, "/summary.txt").menuPos);
		assertChosen(new File(folder, "2026/summary.txt").getAbsolutePath());
		tap(page.findViewById("send").menuPos);
		// the gateway answers with a page of what it kept, which opens in the page stack
		for (int i = 0; i < 500 && stack().getCurrentPage() == page; i++) {
			PageHarness.idle();
			Thread.sleep(10);
		}
		HtmlPage2 answer = stack().getCurrentPage();
		PageHarness.waitFor(answer, "typeof fields == 'object'");
		assertEquals("http://127.0.0.1:18080/apps/demo/save?tab=2", PageHarness.eval(answer, "fields.url"));
		assertEquals("2", PageHarness.eval(answer, "fields.enctype"));
		assertEquals("Oslo", PageHarness.eval(answer, "fields.city"));
		assertEquals("summary.txt", PageHarness.eval(answer, "fields['@doc.filename']"));
		assertEquals("total", PageHarness.eval(answer, "fields['@doc.data=5']"));
	}

	@Test
	public void folderChosenOnTheDirectoryScreenIsListedInTheBrowserPage() throws Exception {
		HtmlPage2 browser = openBrowser();
		FileBrowserView2 bar = (FileBrowserView2) find(browser, null);
		assertEquals(folder.getAbsolutePath(), bar.currentPath);
		// a tap on the path field in the page's header
		tap(new Rect2(bar.selectRect.x + bar.selectRect.width / 2, bar.selectRect.y, bar.selectRect.width / 2, bar.selectRect.height));
		// the directory screen, started for a result under the bar's view id (past what the start opened)
		ShadowActivity.IntentForResult started;
		do {
			started = shadowOf(activity).getNextStartedActivityForResult();
		} while (started.requestCode != bar.density);
		SelectDirActivity screen = Robolectric.buildActivity(SelectDirActivity.class, started.intent).setup().get();
		open(screen, "reports");
		open(screen, "2026");
		// the folder's file is listed too
		row(screen, "summary.txt");
		screen.findViewById(AppUtil.getResourceId(screen, "R.id.exmobi_button_directory_pick")).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// (the screen starts at the storage path the app read first, which may be an earlier test's)
		String chosen = shadowOf(screen).getResultIntent().getStringExtra("filename");
		assertTrue(chosen, chosen.endsWith("/reports/2026"));
		new File(chosen, "summary.txt").createNewFile();
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		draw();
		assertEquals(chosen, bar.currentPath);
		tap(find(browser, "/summary.txt").menuPos);
		assertChosen(chosen + "/summary.txt");
	}

	@Test
	public void aShotSavedOnTheCameraScreenBecomesTheCameraInputsValue() throws Exception {
		CameraView camera = (CameraView) page.findViewById("cam");
		Rect2 at = camera.menuPos;
		tap(new Rect2(at.x + at.width - 20, at.y, 20, at.height));
		ShadowActivity.IntentForResult started;
		do {
			started = shadowOf(activity).getNextStartedActivityForResult();
		} while (started.requestCode != camera.getRequestCode());
		// the app's own camera screen (the phone's memory reads as low under Robolectric)
		CustCameraActivity screen = Robolectric.buildActivity(CustCameraActivity.class, started.intent).setup().get();
		ByteArrayOutputStream shot = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, shot);
		// what the camera hands over after a press on the shutter
		screen.onPictureTaken(shot.toByteArray(), null);
		screen.findViewById(AppUtil.getResourceId(screen, "R.id.exmobi_savePhoto")).performClick();
		assertTrue(screen.isFinishing());
		String path = started.intent.getStringExtra("path");
		assertTrue(path, new File(path).isFile());
		shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals(path, camera.value);
	}

	private void assertChosen(String path) throws Exception {
		assertEquals(path, ((FileChooserView) page.findViewById("f")).getFilePath());
		assertEquals(path, PageHarness.eval(page, "chosen"));
		assertSame(page, stack().getCurrentPage());
	}

	private static PageStack stack() {
		return ((PageManager) MessageDispatcher.getInstance().getManager(0)).currentStack();
	}

	/** Taps the file input and answers the file browser page it opens. */
	private HtmlPage2 openBrowser() throws Exception {
		tap(page.findViewById("f").menuPos);
		for (int i = 0; i < 100 && stack().getCurrentPage() == page; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		HtmlPage2 browser = stack().getCurrentPage();
		assertTrue(browser != page);
		find(browser, null);
		return browser;
	}

	/** The browser row whose path ends so, or with null the browser's path bar, once it is drawn. */
	private HtmlView2 find(HtmlPage2 browser, String end) {
		HtmlView2 view = null;
		for (int i = 0; i < 20 && (view == null || view.menuPos.height == 0); i++) {
			if (view != null) {
				draw();
			}
			view = shown(browser, end);
		}
		return view;
	}

	private static HtmlView2 shown(HtmlPage2 browser, String end) {
		ArrayList<HtmlView2> views = new ArrayList<HtmlView2>();
		collect(browser.getRootView(), views);
		for (HtmlView2 view : views) {
			if (end == null ? view instanceof FileBrowserView2
					: view instanceof FileChooseView && ((FileChooseView) view).filePath2.endsWith(end)) {
				return view;
			}
		}
		throw new AssertionError(end + " not shown");
	}

	private static void collect(HtmlView2 view, ArrayList<HtmlView2> views) {
		views.add(view);
		if (view instanceof BlockView) {
			for (int i = 0; i < ((BlockView) view).getChildCount(); i++) {
				collect(((BlockView) view).getChild(i), views);
			}
		}
	}

	/** Taps the listed folder of that name on the directory screen. */
	private static void open(SelectDirActivity screen, String name) {
		int i = row(screen, name);
		screen.getListView().performItemClick(null, i, i);
	}

	/** The row of the directory screen that lists the name. */
	private static int row(SelectDirActivity screen, String name) {
		ListView list = screen.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((FileListItem) list.getAdapter().getItem(i)).getName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** Opens a page of the head and body over the home page, as the app opens page content, and draws it. */
	private HtmlPage2 openInStack(String head, String body) throws Exception {
		HtmlPage2 home = stack().getCurrentPage();
		OpenPageRequest request = new OpenPageRequest();
		request.appId = stack().appId;
		request.openMode = 1;
		request.content = "<html><head>" + head + "</head><body>" + body + "</body></html>";
		AppUtil.openPage(request, activity);
		for (int i = 0; i < 100 && stack().getCurrentPage() == home; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		for (int i = 0; i < 20 && stack().getCurrentPage().findViewById("f").menuPos.height == 0; i++) {
			draw();
		}
		return stack().getCurrentPage();
	}

	private void draw() {
		PageHarness.draw(activity);
	}

	/** A finger down and up in the middle of the area on the top page's canvas (the canvas drops a touch within 300 ms of the last), then a frame. */
	private void tap(Rect2 area) throws InterruptedException {
		Thread.sleep(350);
		View canvas = GaeaManager.getInstance().getTopScreen().getCanvas();
		long now = SystemClock.uptimeMillis();
		int x = area.x + area.width / 2;
		int y = area.y + area.height / 2;
		canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		draw();
	}
}
