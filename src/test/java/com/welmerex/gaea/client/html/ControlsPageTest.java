package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.CarouselView;
import com.welmerex.gaea.client.html.view.ChartView;
import com.welmerex.gaea.client.html.view.CheckBox;
import com.welmerex.gaea.client.html.view.DateView;
import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.GridView2;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.html.view.InputView;
import com.welmerex.gaea.client.html.view.LinkView;
import com.welmerex.gaea.client.html.view.MenuBar;
import com.welmerex.gaea.client.html.view.RadioInput;
import com.welmerex.gaea.client.html.view.SelectView;
import com.welmerex.gaea.client.html.view.TabBarView;
import com.welmerex.gaea.client.html.view.TimeView;
import com.welmerex.gaea.client.html.view.list.ListView2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 6: a page of every control group becomes views through ElementFactory, and the rules of the inputs. */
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
	public void inputsCheckTheirValidationRules() {
		// The parser has no markup name for the rules (attribute 667), so they are set as the page's script would.
		HtmlPage2 page = PageHarness.load(activity, "", "<input type='text' id='mail' value='not a mail'/>"
				+ "<input type='text' id='good' value='ann@example.com'/><input type='text' id='empty' value=''/>");
		String[][] cases = { { "mail", "email", "true" }, { "empty", "required", "true" },
				{ "good", "required&email", "false" } };
		for (String[] c : cases) {
			HtmlView2 view = page.findViewById(c[0]);
			view.getAttributes().put(Integer.valueOf(667), c[1]);
			view.readAttributes();
			assertEquals(c[0], Boolean.valueOf(c[2]), Boolean.valueOf(view.hasValidationError()));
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
}
