package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.listener.PageStack;
import com.welmerex.gaea.client.html.activity.HandwritingActivity;
import com.welmerex.gaea.client.html.view.ChartCell;
import com.welmerex.gaea.client.html.view.ChartRow;
import com.welmerex.gaea.client.html.view.ChartView;
import com.welmerex.gaea.client.html.view.ColumnChartView;
import com.welmerex.gaea.client.html.view.CurveSeries;
import com.welmerex.gaea.client.html.view.DataNode;
import com.welmerex.gaea.client.html.view.ExmobiWebView;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.GpsView;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.html.view.ImageCapture;
import com.welmerex.gaea.client.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Markup that now builds its views and sets the attributes they read (the web view's
 * url, validation rules, the image capture), the charts' column mappings, and the device's position in a gps field.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkupViewsTest {

	private static final String GATEWAY = "http://127.0.0.1:18080/";

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		activity = PageHarness.start();
	}

	@After
	public void tearDown() {
		PageHarness.stop();
	}

	@Test
	public void chartsReadTheirColumnMappingsIntoTheRowsTheyDraw() throws Exception {
		File csv = new File(AppUtil.resolvePath("sys:data/sales.csv"));
		csv.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(csv);
		out.write("Jan,5,http://127.0.0.1:18080/jan\nFeb,7,note\n".getBytes("UTF-8"));
		out.close();
		new File("target/gateway/apps/demo").mkdirs();
		out = new FileOutputStream("target/gateway/apps/demo/sales.csv");
		out.write("Jan,5\nFeb,7\n".getBytes("UTF-8"));
		out.close();
		String remote = "<source type='csv' src='" + GATEWAY + "apps/demo/sales.csv'><column value='B'/><label value='A'/></source>";
		String source = "<source type='csv' src='sys:data/sales.csv'><column value='b' link='C'/><label value='A'/></source>"
				+ "<biconfig layoutclass='A' colorclass='A'/>";
		// the column chart holds its rows inline
		HtmlPage2 page = PageHarness.load(activity, "", "<chart id='curve'>" + source + "</chart>"
				+ "<report id='columns' type='columnchart'><source><column value='B'/><label value='A'/></source>"
				+ "<biconfig colorclass='A'/><data><row><cell>Jan</cell><cell>5</cell></row><row><cell>Feb</cell><cell>7</cell></row></data></report>"
				// and these two take their rows from the gateway
				+ "<chart id='remoteCurve'>" + remote + "</chart><report id='remoteColumns' type='columnchart'>" + remote + "</report>");
		ChartView curve = (ChartView) page.findViewById("curve");
		ColumnChartView columns = (ColumnChartView) page.findViewById("columns");
		ChartView remoteCurve = (ChartView) page.findViewById("remoteCurve");
		ColumnChartView remoteColumns = (ColumnChartView) page.findViewById("remoteColumns");
		for (int i = 0; i < 500 && (curve.series.size() < 2 || columns.rows.size() < 2
				|| remoteCurve.series.size() < 2 || remoteColumns.rows.size() < 2); i++) {
			PageHarness.idle();
			Thread.sleep(10);
		}
		assertEquals(1, curve.columnMappings.size());
		assertEquals("A", curve.layoutClassName);
		CurveSeries feb = (CurveSeries) curve.series.get(1);
		assertEquals("Feb", feb.label);
		assertEquals(7.0, ((DataNode) feb.nodes.get(0)).value, 0);
		assertEquals("note", ((DataNode) feb.nodes.get(0)).tipText);
		DataNode jan = (DataNode) ((CurveSeries) curve.series.get(0)).nodes.get(0);
		assertEquals(GATEWAY + "jan", jan.url);

		assertEquals(1, columns.columns.size());
		assertEquals("A", columns.colorClass);
		ChartRow row = (ChartRow) columns.rows.get(1);
		assertEquals("Feb", row.label);
		assertEquals(7.0, ((ChartCell) row.cells.get(0)).value, 0);
		assertEquals(7.0, ((DataNode) ((CurveSeries) remoteCurve.series.get(1)).nodes.get(0)).value, 0);
		assertEquals(7.0, ((ChartCell) ((ChartRow) remoteColumns.rows.get(1)).cells.get(0)).value, 0);
		// a chart's data is not a download
		assertTrue(!new File(AppUtil.getFilePath("download", "sales.csv")).exists());

		// an empty data file gives a chart without rows
		new FileOutputStream(AppUtil.resolvePath("sys:data/empty.csv")).close();
		page = PageHarness.load(activity, "", "<chart id='empty'><source type='csv' src='sys:data/empty.csv'><column value='B'/>"
				+ "<label value='A'/></source><biconfig colorclass='A'/></chart>");
		assertEquals(0, ((ChartView) page.findViewById("empty")).series.size());
	}

	@Test
	public void aMarginOfTwoLengthsPutsTheSameSpaceOnOppositeSides() throws Exception {
		HtmlPage2 page = openInStack("<div id='outer'><div id='inner' style='margin:6px 20px'>text</div></div>", "inner");
		Rect2 outer = page.findViewById("outer").menuPos;
		Rect2 inner = page.findViewById("inner").menuPos;
		assertEquals(inner.x - outer.x, outer.x + outer.width - inner.x - inner.width);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void chartsDrawTheirDataOnTheScreenAndATapShowsItInThePreview() throws Exception {
		String data = "<data><row><cell>Day</cell><cell>Sales</cell><cell>Costs</cell></row><row><cell>Tue</cell><cell>0</cell><cell>5</cell>"
				+ "</row><row><cell>Wed</cell><cell>9</cell><cell>2</cell></row></data>";
		HtmlPage2 page = openInStack("<chart id='curve' style='height:150px'><source><column value='B'/><column value='C'/><label value='A'/>"
				+ "</source><biconfig colorclass='A'/>" + data + "</chart><report id='columns' type='columnchart' style='height:150px'><source>"
				+ "<column value='B'/><label value='A'/></source><biconfig colorclass='A'/>" + data + "</report>", "curve");
		// the page shows from the frame after its first
		PageHarness.draw(activity);
		Bitmap onPage = PageHarness.draw(activity);
		HtmlView2 curve = page.findViewById("curve");
		// the curve runs from Tuesday's column to Wednesday's, 2em apart, and the bar stands in its colour
		assertTrue(colouredColumns(onPage, curve.menuPos) > 20);
		ColumnChartView columns = (ColumnChartView) page.findViewById("columns");
		assertTrue(colouredColumns(onPage, columns.chartSize) > 0);
		// the value axis holds the largest value: Wednesday's 9 is drawn on each chart, not above it
		DataNode wednesday = (DataNode) ((CurveSeries) ((ChartView) curve).series.get(2)).nodes.get(0);
		assertTrue(wednesday.center.y >= 0);
		assertTrue(((ChartCell) ((ChartRow) columns.rows.get(2)).cells.get(0)).barRect.y >= 0);

		// a tap on the curve chart opens its preview page, which draws the curves too
		PageStack stack = ((PageManager) MessageDispatcher.getInstance().getManager(0)).currentStack();
		tap(curve.menuPos.x + curve.menuPos.width / 2, curve.menuPos.y + curve.menuPos.height / 2);
		Bitmap preview = onPage;
		for (int i = 0; i < 10 || stack.getCurrentPage() == page && i < 100; i++) {
			preview = PageHarness.draw(activity);
		}
		assertTrue(stack.getCurrentPage() != page && !preview.sameAs(onPage));
		assertTrue(colouredColumns(preview, new Rect2(0, 0, preview.getWidth(), preview.getHeight())) > 20);
	}

	@Test
	public void aFormSendsTheDevicesPositionAndADateButRefusesAnEmptyRequiredDate() throws Exception {
		LocationManager lm = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.5);
		here.setLongitude(2.25);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);

		HtmlPage2 page = PageHarness.load(activity, "", "<form id='form' action='" + GATEWAY + "apps/demo/save' method='post'>"
				+ "<input type='gps' id='gps' name='pos'/><input type='date' name='day' value='2026-12-13' validate='required'/></form>"
				+ "<form id='empty'><input type='date' name='day' value='' validate='required'/></form>");
		page.appId = "demo";
		assertEquals("2.25,48.5", ((GpsView) page.findViewById("gps")).value);
		assertNull(((FormView) page.findViewById("empty")).buildFormData());

		PageManager pm = (PageManager) MessageDispatcher.getInstance().getManager(0);
		Object before = pm.currentStack().getCurrentPage();
		((FormView) page.findViewById("form")).submit();
		Object answer = before;
		for (int i = 0; i < 500 && (answer == before || "undefined".equals(PageHarness.eval((HtmlPage2) answer, "typeof fields"))); i++) {
			PageHarness.idle();
			answer = pm.currentStack().getCurrentPage();
			Thread.sleep(10);
		}
		assertEquals("2026-12-13", PageHarness.eval((HtmlPage2) answer, "fields.day"));
		String pos = PageHarness.eval((HtmlPage2) answer, "fields.pos");
		assertTrue(pos, pos.contains("2.25") && pos.contains("48.5"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aWebViewDrawnOnItsPageShowsInTheScreenAndLoadsItsUrl() throws Exception {
		HtmlPage2 page = openInStack("<webview id='web' url='" + GATEWAY + "apps/demo/data.txt'/>", "web");
		ExmobiWebView web = (ExmobiWebView) page.findViewById("web");
		assertSame(page.getScreen(), web.webView.getParent());
		// once its url has loaded, the web view shown as the page's active one tells its page it has started
		assertTrue(shadowOf(web.webView).getLastLoadedUrl().contains("'onstart'"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aTapOnAnImageCaptureOpensTheHandwritingScreenWhichSavesTheDrawingAsItsFile() throws Exception {
		HtmlPage2 page = openInStack("<handsign id='cap' savepath='shots' filename='a.png'/>", "cap");
		ImageCapture capture = (ImageCapture) page.findViewById("cap");
		assertEquals("a.png", capture.customFileName);
		tap(capture.menuPos.x + capture.menuPos.width / 2, capture.menuPos.y + capture.menuPos.height / 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(HandwritingActivity.class.getName(), intent.getComponent().getClassName());
		// the screen finds the capture it writes for under the id the intent carries
		assertSame(capture, page.indexMap.get(intent.getIntExtra("viewid", -1)));
		HandwritingActivity screen = Robolectric.buildActivity(HandwritingActivity.class, intent).setup().get();
		// a stroke on the pad, then done: the drawing is saved as the capture's file
		View pad = screen.findViewById(AppUtil.getResourceId(screen, "R.id.exmobi_handwriting_layout_handimg"));
		long now = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 120, 80, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 200, 120, 0));
		screen.findViewById(AppUtil.getResourceId(screen, "R.id.exmobi_handwriting_taskbar_ok")).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(capture.getSavedImagePath(), capture.getSavedImagePath().endsWith("/a.png") && new File(capture.getSavedImagePath()).isFile());
		// the stroke is inked in the pen's palette colour (black by default), not in the palette index
		Bitmap saved = BitmapFactory.decodeFile(capture.getSavedImagePath());
		int inked = 0;
		for (int x = 0; x < saved.getWidth(); x++) {
			for (int y = 0; y < saved.getHeight(); y++) {
				inked += Color.alpha(saved.getPixel(x, y)) > 0 ? 1 : 0;
			}
		}
		assertTrue(inked > 0);
		assertTrue(screen.isFinishing());
	}

	/** Opens a page of the body over the home page of the current stack, as the app opens page content, and draws until the view firstId shows. */
	private HtmlPage2 openInStack(String body, String firstId) throws Exception {
		PageStack stack = ((PageManager) MessageDispatcher.getInstance().getManager(0)).currentStack();
		HtmlPage2 home = stack.getCurrentPage();
		OpenPageRequest request = new OpenPageRequest();
		request.appId = stack.appId;
		request.openMode = 1;
		request.content = "<html><head></head><body>" + body + "</body></html>";
		AppUtil.openPage(request, activity);
		for (int i = 0; i < 100 && stack.getCurrentPage() == home; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		HtmlPage2 page = stack.getCurrentPage();
		for (int i = 0; i < 20 && page.findViewById(firstId).menuPos.height == 0; i++) {
			PageHarness.draw(activity);
		}
		return page;
	}

	/** A finger down and up on the page's canvas (the canvas drops a touch within 300 ms of the last), then a frame. */
	private void tap(int x, int y) throws InterruptedException {
		Thread.sleep(350);
		View canvas = GaeaManager.getInstance().getTopScreen().getCanvas();
		long now = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		PageHarness.draw(activity);
	}

	/** How many pixel columns of the frame within r hold a pixel whose red, green and blue differ: a chart's data, not its white, black or grey. */
	private int colouredColumns(Bitmap frame, Rect2 r) {
		int n = 0;
		for (int x = r.x; x < r.x + r.width && x < frame.getWidth(); x++) {
			for (int y = r.y; y < r.y + r.height && y < frame.getHeight(); y++) {
				int c = frame.getPixel(x, y);
				if (Color.red(c) != Color.green(c) || Color.green(c) != Color.blue(c)) {
					n++;
					break;
				}
			}
		}
		return n;
	}
}
