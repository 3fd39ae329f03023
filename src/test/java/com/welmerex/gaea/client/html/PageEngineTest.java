package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.node.HtmlParser;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.ButtonElement;
import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.InputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An xhtml page is parsed into nodes and the nodes into the views of a page. */
@RunWith(RobolectricTestRunner.class)
public class PageEngineTest {

	static final String PAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html>\n<head>\n<meta charset=\"UTF-8\"/>\n"
			+ "<style>.big{font-size:20px}</style>\n"
			+ "<script><![CDATA[ function ok(a) { return a < 2 && a > 0; } ]]></script>\n</head>\n"
			+ "<body onload=\"ok(1)\">\n<!-- a comment <div> -->\n"
			+ "<div id=\"box\" class=\"big\" style=\"color:#f00\">\n  Tom &amp; Jerry&#33;<br>\n"
			+ "<input type=\"text\" id=\"name\" value=\"a&lt;b\"/>\n"
			+ "<input type=button id='go' value=Go onclick=\"ok(1)\">\n</div>\n</body>\n</html>";

	/**
	 * Loads the parsed page as the page stack does, once the client has started and its main
	 * canvas has drawn (which makes the drawer the views measure text with).
	 */
	public static HtmlPage2 load(HtmlParser parser) {
		Context ctx = RuntimeEnvironment.getApplication();
		GaeaManager.setRootContext(ctx);
		GaeaManager.setAppContext(ctx);
		GaeaManager.initialize(ctx);
		GaeaManager.createDrawer(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)), ctx);
		HtmlPage2 page = new HtmlPage2("demo", "demo", "");
		assertTrue(page.loadPage(parser, false, ctx, 480, 800));
		return page;
	}

	@Test
	public void pageBecomesNodesAndViews() {
		HtmlParser parser = new HtmlParser(null);
		assertTrue(parser.parse(PAGE));
		HtmlNode html = parser.getRoot();
		HtmlNode head = html.getChild(0);
		HtmlNode body = html.getChild(1);
		assertEquals(2, html.getChildCount());
		assertEquals(2, head.getType());
		assertEquals(88, head.getChild(1).getType());
		assertEquals(".big{font-size:20px}", head.getChild(1).getText());
		assertEquals("function ok(a) { return a < 2 && a > 0; }", head.getChild(2).getText());
		assertEquals("ok(1)", body.getAttributes().getString(317, ""));
		HtmlNode div = body.getChild(0);
		assertEquals(1, body.getChildCount());
		assertEquals("box", div.getAttributes().getString(228, ""));
		assertEquals("big", div.getAttributes().getString(203, ""));
		assertEquals("color:#f00", div.getAttributes().getString(238, ""));
		assertEquals(4, div.getChildCount());
		assertEquals("Tom & Jerry!", div.getChild(0).getText());
		assertEquals("a<b", div.getChild(2).getAttributes().getString(201, ""));
		assertEquals("button", div.getChild(3).getAttributes().getString(204, ""));
		assertEquals("Go", div.getChild(3).getAttributes().getString(201, ""));

		HtmlPage2 page = load(parser);
		assertTrue(page.findViewById("box") instanceof DivView);
		assertTrue(page.findViewById("name") instanceof InputView);
		assertTrue(page.findViewById("go") instanceof ButtonElement);
		assertEquals("a<b", page.findViewById("name").getValue());
	}

	@Test
	public void unclosedAndStrayTagsAreMended() {
		HtmlParser parser = new HtmlParser(null);
		assertTrue(parser.parse("<html><body><div><p>one</div>two</span></body></html>"));
		HtmlNode body = parser.getRoot().getChild(0);
		assertEquals(2, body.getChildCount());
		assertEquals("one", body.getChild(0).getText());
		assertEquals("two", body.getChild(1).getText());
		// a document cut off keeps what was read
		assertTrue(parser.parse("<html><body><div id=\"x\">cut"));
		assertEquals("cut", parser.getRoot().getChild(0).getChild(0).getText());
		// one root only: what follows a second top-level element is dropped
		assertTrue(parser.parse("<html><body/></html><html><body><div/></body></html>"));
		assertEquals(0, parser.getRoot().getChild(0).getChildCount());
		assertFalse(parser.parse("plain text < 3"));
		assertNull(parser.getRoot());
		// a page with a footer and no body gets its body before the footer
		assertTrue(parser.parse("<html><head></head><footer><div id=\"f\">end</div></footer></html>"));
		HtmlPage2 footed = load(parser);
		HtmlNode root = parser.getRoot();
		int last = root.getChildCount() - 1;
		assertEquals(15, root.getChild(last).getType());
		assertEquals(3, root.getChild(last - 1).getType());
		assertEquals(2, root.getChild(last - 2).getType());
		assertTrue(footed.findViewById("f") != null);
	}

	@Test
	public void unknownTagIsABlockAndBadEntitiesStay() {
		HtmlParser parser = new HtmlParser(null);
		assertTrue(parser.parse("<html><body><blink id=\"b\" x=\"&bogus;\">a &#xZZ; &amp b &lt;</blink></body></html>"));
		HtmlNode blink = parser.getRoot().getChild(0).getChild(0);
		assertEquals(0, blink.getType());
		assertEquals("blink", blink.name);
		assertEquals("&bogus;", blink.getAttributes().get("x"));
		assertEquals("a &#xZZ; &amp b <", blink.getText());
		assertTrue(load(parser).findViewById("b") instanceof BlockView);
	}
}
