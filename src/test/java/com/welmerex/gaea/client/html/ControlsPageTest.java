package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.listener.PageStack;
import com.welmerex.gaea.client.html.activity.RecordActivity;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.CarouselView;
import com.welmerex.gaea.client.html.view.ChartView;
import com.welmerex.gaea.client.html.view.CheckBox;
import com.welmerex.gaea.client.html.view.DateView;
import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.GridView2;
import com.welmerex.gaea.client.html.view.HandSignView;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.html.view.InputView;
import com.welmerex.gaea.client.html.view.LinkView;
import com.welmerex.gaea.client.html.view.MenuBar;
import com.welmerex.gaea.client.html.view.MenuItem;
import com.welmerex.gaea.client.html.view.RadioInput;
import com.welmerex.gaea.client.html.view.SelectView;
import com.welmerex.gaea.client.html.view.TabBarView;
import com.welmerex.gaea.client.html.view.TabItem;
import com.welmerex.gaea.client.html.view.TimeView;
import com.welmerex.gaea.client.html.view.list.ListView2;
import com.welmerex.gaea.client.util.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileWriter;
import java.time.Duration;

import decode.CaptureActivity;

/** A page of every control group becomes views through ElementFactory, and the rules of the inputs. */
@RunWith(RobolectricTestRunner.class)
public class ControlsPageTest {
	private static final String CONTROLS = "<div id='text' style='height:60px'>Hello page</div>"
			+ "<div id='tall' style='height:120px'>Second block</div>"
			+ "<form id='form'><input type='text' id='name' name='name' value='Ann'/>"
			+ "<select id='sel' name='sel'><option value='a'>Apple</option><option value='b' selected='true'>Banana</option></select>"
			+ "<input type='checkbox' id='cb' name='cb' value='y' checked='true'/>"
			+ "<input type='checkbox' id='cb2' name='cb2' value='n'/></form>"
			+ "<list id='list'><div>row</div></list><grid id='grid'><div>g1</div><div>g2</div></grid>"
			+ "<tabbar id='tabs'><div>One</div><div>Two</div></tabbar><menubar id='menu'><div>Menu</div></menubar>"
			+ "<carousel id='car'><item><div>s1</div></item><item><div>s2</div></item></carousel>"
			+ "<chart id='chart'><title>Sales</title></chart>"
			+ "<input type='date' id='date' value='2026-12-13'/><input type='time' id='time' value='09:30'/>";

	/** Script of a list page: the rows are records the script hands the list as its value; more() adds a page of them. */
	private static final String LIST = "var rows = [];"
			+ "function fill(n) { rows = []; more(n); }"
			+ "function more(n) { var k = rows.length; for (var i = 1; i <= n; i++) rows.push({ title: 'Row ' + (k + i) });"
			+ " document.getElementById('list').value = JSON.stringify(rows); }";
	/** A list with its pull-down and pull-up hints: a pull down refreshes it to two rows, a pull up at its end loads three more. */
	private static final String LIST_BODY = "<div id='head'>Rows</div>"
			+ "<list id='list' onscrolltop='fill(2)' onscrollbottom='more(3)'>"
			+ "<div role='listtopdrag'>Pull</div><div role='listtoprelease'>Release</div><div role='listtoprefresh'>Loading</div>"
			+ "<div role='listbottomdrag'>Up</div><div role='listbottomrelease'>Let go</div><div role='listbottomrefresh'>More</div>"
			+ "<div role='listitem'><div id='title'>x</div></div></list>";

	private Activity activity;

	@After
	public void tearDown() {
		PageHarness.stop();
	}

	@Before
	public void setUp() throws Exception {
		activity = PageHarness.start();
	}

	@Test
	public void pageOfEveryControlGroupBecomesViewsWithThePagesTextsValuesAndSizes() {
		HtmlPage2 page = PageHarness.load(activity, "", CONTROLS);
		Class[] kinds = { DivView.class, InputView.class, SelectView.class, CheckBox.class, ListView2.class,
				GridView2.class, TabBarView.class, MenuBar.class, CarouselView.class, ChartView.class, DateView.class,
				TimeView.class };
		String[] ids = { "text", "name", "sel", "cb", "list", "grid", "tabs", "menu", "car", "chart", "date", "time" };
		for (int i = 0; i < ids.length; i++) {
			assertTrue(ids[i], kinds[i].isInstance(page.findViewById(ids[i])));
		}
		HtmlView2 text = ((BlockView) page.findViewById("text")).getChild(0);
		assertEquals("Hello page", ((LinkView) text).value);
		assertEquals("Ann", ((InputView) page.findViewById("name")).getValue());
		assertEquals("Banana", ((SelectView) page.findViewById("sel")).getSelectedValue());
		assertTrue(((CheckBox) page.findViewById("cb")).isChecked());
		assertFalse(((CheckBox) page.findViewById("cb2")).isChecked());
		assertEquals("2026-12-13", ((DateView) page.findViewById("date")).getValue());
		assertEquals("09:30", ((TimeView) page.findViewById("time")).getTime());

		// The body spans the page, and the two blocks get the heights their styles ask for, in proportion.
		BlockView root = (BlockView) page.rootView;
		BlockView body = null;
		int bodyIndex = -1;
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChild(i).getType() == 3) {
				body = (BlockView) root.getChild(i);
				bodyIndex = i;
			}
		}
		assertEquals(480, root.getChildSize(bodyIndex).width);
		int low = body.getChildSize(body.children.indexOf(page.findViewById("text"))).height;
		int high = body.getChildSize(body.children.indexOf(page.findViewById("tall"))).height;
		assertTrue(low > 0);
		assertEquals(2.0 * low, high, 1.0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPageOpenedInTheStackAndAPageOfAGroupRunTheirOnloadOnceAndTheGroupsMainPageAnswersATap() throws Exception {
		String content = "<html><head><script>var seen = ''; function onPageLoad() { seen += 'body;'; }"
				+ "function clicked() { seen += 'click;'; }"
				+ "document.addEventListener('onload', function() { seen += 'load;'; });</script></head>"
				+ "<body onload='onPageLoad()'><div id='text'>x</div><input type='button' id='go' value='Go' onclick='clicked()'/></body></html>";
		assertEquals("body;load;", PageHarness.eval(open(content, "text"), "seen"));

		PageStack stack = ((PageManager) MessageDispatcher.getInstance().getManager(0)).currentStack();
		FileWriter out = new FileWriter(AppUtil.getAppFilePath(stack.appId, "load.xhtml"));
		out.write(content);
		out.close();
		HtmlPage2 group = open("<htmlgroup><main src='load.xhtml'/></htmlgroup>", null);
		// the group's pages are shown once its open animation has run, its main page's views from a later frame
		HtmlView2 go = group.mainPage.findViewById("go");
		for (int i = 0; i < 20 && go.menuPos.height == 0; i++) {
			draw();
		}
		assertEquals("body;load;", PageHarness.eval(group.mainPage, "seen"));
		tap(go.menuPos.x + go.menuPos.width / 2, go.menuPos.y + go.menuPos.height / 2);
		assertEquals("body;load;click;", PageHarness.eval(group.mainPage, "seen"));
	}

	@Test
	public void scriptsReadTheValuesOfATextareaASelectOutsideAFormATimeAndASignature() {
		HtmlPage2 page = PageHarness.load(activity, "", "<textarea id='area'>Two lines of text</textarea>"
				+ "<select id='sel'><option value='a'>Apple</option><option value='b' selected='true'>Banana</option></select>"
				+ "<input type='time' id='time' value='09:30'/><handsign id='hs'/>");
		// the image the signing dialog hands back
		((HandSignView) page.findViewById("hs")).setImagePath("/sdcard/sign.png");
		String[][] cases = { { "area", "Two lines of text" }, { "sel", "Banana" }, { "time", "09:30" }, { "hs", "/sdcard/sign.png" } };
		for (String[] c : cases) {
			assertEquals(c[0], c[1], PageHarness.eval(page, "document.getElementById('" + c[0] + "').value"));
		}
	}

	@Test
	public void inputsCheckTheirValidationRules() {
		HtmlPage2 page = PageHarness.load(activity, "", "<input type='text' id='mail' value='not a mail' validate='email'/>"
				+ "<input type='text' id='good' value='ann@example.com' validate='required&amp;email'/>"
				+ "<input type='text' id='empty' value='' validate='required'/>");
		String[][] cases = { { "mail", "true" }, { "empty", "true" }, { "good", "false" } };
		for (String[] c : cases) {
			assertEquals(c[0], Boolean.valueOf(c[1]), Boolean.valueOf(page.findViewById(c[0]).hasValidationError()));
		}
	}

	@Test
	public void aRadioGroupKeepsOneCheckedAndASelectWithoutChoiceKeepsItsOwnValue() {
		HtmlPage2 page = PageHarness.load(activity, "", "<input type='radio' id='r1' name='grp' value='1' checked='true'/>"
				+ "<input type='radio' id='r2' name='grp' value='2' checked='true'/>"
				+ "<input type='radio' id='other' name='other' value='3' checked='true'/>"
				+ "<select id='sel' name='sel' value='own'><option selected='true'>First</option></select>");
		assertFalse(((RadioInput) page.findViewById("r1")).isChecked());
		assertTrue(((RadioInput) page.findViewById("r2")).isChecked());
		assertTrue(((RadioInput) page.findViewById("other")).isChecked());
		assertEquals("own", ((SelectView) page.findViewById("sel")).getSelectedValue());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tapsOnTheCanvasToggleACheckboxSwitchATabAndOpenAnEditorHeldToTheMaxLength() throws Exception {
		HtmlPage2 page = openInStack("<input type='checkbox' id='cb' name='cb' value='y'/>"
				+ "<tabbar id='tabs'><item text='One'/><item text='Two'/></tabbar>"
				+ "<input type='text' id='name' maxlength='3' value='Annabel'/>", "cb");
		InputView input = (InputView) page.findViewById("name");
		assertEquals("Ann", input.getValue());

		CheckBox box = (CheckBox) page.findViewById("cb");
		tap(box.menuPos.x + box.menuPos.width / 2, box.menuPos.y + box.menuPos.height / 2);
		assertTrue(box.isChecked());

		TabBarView tabs = (TabBarView) page.findViewById("tabs");
		assertEquals(0, tabs.selectedIndex);
		TabItem second = (TabItem) tabs.tabs.get(1);
		tap(tabs.menuPos.x + second.bounds.x + second.bounds.width / 2, tabs.menuPos.y + second.bounds.y + second.bounds.height / 2);
		assertEquals(1, tabs.selectedIndex);

		tap(input.menuPos.x + input.menuPos.width / 2, input.menuPos.y + input.menuPos.height / 2);
		EditText editor = page.getScreen().singleLineInput;
		assertEquals(View.VISIBLE, editor.getVisibility());
		editor.setText("Annabel");
		assertEquals("Ann", editor.getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tapsOnTheCanvasOpenTheMicrophonesAndTheScanIconsScreensAndAMenubarPopupWhoseItemRunsItsScript() throws Exception {
		HtmlPage2 page = openInStack("<input type='record' id='rec'/><input type='decode' id='scan'/>"
				+ "<menubar id='menu'><item text='One'/><item text='More'><item text='Sub' href='javascript:picked()'/></item></menubar>", "rec");
		String[][] cases = { { "rec", RecordActivity.class.getName() }, { "scan", CaptureActivity.class.getName() } };
		for (String[] c : cases) {
			HtmlView2 view = page.findViewById(c[0]);
			// the icon at the input's right end
			tap(view.menuPos.x + view.menuPos.width - 8, view.menuPos.y + view.menuPos.height / 2);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(c[0], c[1], started == null ? null : started.getComponent().getClassName());
		}
		MenuBar menu = (MenuBar) page.findViewById("menu");
		MenuItem more = (MenuItem) menu.menuItems.get(1);
		assertFalse(PageHarness.screen().contains("Sub"));
		tap(menu.menuPos.x + more.cellRect.x + more.cellRect.width / 2, menu.menuPos.y + more.cellRect.height / 2);
		assertTrue(PageHarness.screen().contains("Sub"));
		// a tap on the child item, placed in the popup once it has opened over a few frames, runs its script
		PageHarness.eval(page, "var seen = ''; function picked() { seen += 'sub;'; }");
		MenuItem sub = (MenuItem) more.subItems.get(0);
		Rect2 popup = ReflectionHelpers.getField(menu, "menuBarRect");
		for (int i = 0; i < 5 && popup.height < sub.cellRect.height; i++) {
			draw();
		}
		tap(popup.x + sub.cellRect.x + sub.cellRect.width / 2, popup.y + sub.cellRect.y + sub.cellRect.height / 2);
		assertEquals("sub;", PageHarness.eval(page, "seen"));
	}

	@Test
	public void theScriptHandsTheListItsRowsWhichTakeTheTemplatesHeight() {
		HtmlPage2 page = PageHarness.load(activity, "<script>" + LIST + "</script>", LIST_BODY);
		PageHarness.eval(page, "fill(3)");
		ListView2 list = (ListView2) page.findViewById("list");
		assertEquals(3, list.items.getCount());
		list.adapter.measure();
		assertEquals(3 * list.items.getItem(0).bounds.height, list.adapter.getTotalHeight());
		assertTrue(list.items.getItem(0).bounds.height > 0);
		// a value that is no list of records leaves the rows
		PageHarness.eval(page, "document.getElementById('list').value = 'none'");
		assertEquals(3, list.items.getCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pullingTheListDownRefreshesItsRows() throws Exception {
		HtmlPage2 page = listInStack();
		drag(150, 330);
		assertEquals(2, ((ListView2) page.findViewById("list")).items.getCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pullingTheListUpAtItsEndLoadsTheNextPage() throws Exception {
		HtmlPage2 page = listInStack();
		drag(330, 150);
		assertEquals(6, ((ListView2) page.findViewById("list")).items.getCount());
		assertEquals("Row 6", PageHarness.eval(page, "rows[5].title"));
	}

	private HtmlPage2 listInStack() throws Exception {
		HtmlPage2 page = openInStack(LIST_BODY, "head");
		PageHarness.eval(page, LIST);
		PageHarness.eval(page, "fill(3)");
		draw();
		return page;
	}

	/** A finger down at fromY, moved in steps to toY, held while a frame draws the hint, and lifted. */
	private void drag(int fromY, int toY) throws InterruptedException {
		Thread.sleep(350);
		View canvas = GaeaManager.getInstance().getTopScreen().getCanvas();
		long now = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, fromY, 0));
		for (int i = 1; i <= 6; i++) {
			canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, 160, fromY + (toY - fromY) * i / 6, 0));
		}
		draw();
		canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 160, toY, 0));
		draw();
	}

	/** Opens a page of the body over the home page of the current stack, as the app opens page content, and draws the window until the view firstId shows. */
	private HtmlPage2 openInStack(String body, String firstId) throws Exception {
		return open("<html><head></head><body>" + body + "</body></html>", firstId);
	}

	/** Opens a page of the markup as above; with firstId null it returns once the page is current. */
	private HtmlPage2 open(String content, String firstId) throws Exception {
		PageStack stack = ((PageManager) MessageDispatcher.getInstance().getManager(0)).currentStack();
		HtmlPage2 home = stack.getCurrentPage();
		OpenPageRequest request = new OpenPageRequest();
		request.appId = stack.appId;
		request.openMode = 1;
		request.content = content;
		AppUtil.openPage(request, activity);
		for (int i = 0; i < 100 && stack.getCurrentPage() == home; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		// the page's canvas shows the page from a later frame
		HtmlPage2 page = stack.getCurrentPage();
		for (int i = 0; firstId != null && i < 20 && page.findViewById(firstId).menuPos.height == 0; i++) {
			draw();
		}
		return page;
	}

	private void draw() {
		PageHarness.draw(activity);
	}

	/** A finger down and up on the page's canvas (the canvas drops a touch within 300 ms of the last), then a frame. */
	private void tap(int x, int y) throws InterruptedException {
		Thread.sleep(350);
		View canvas = GaeaManager.getInstance().getTopScreen().getCanvas();
		long now = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		draw();
	}
}
